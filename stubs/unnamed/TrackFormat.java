// Stand-in for the engine's track format as DispatchTask kind 4 names it: type only (dead path).
package unnamed;

public class TrackFormat {
}
