// Stand-in for the engine's video size value: type only (dead path).
package unnamed;

public class FrameSize {
}
