// Stand-in for the engine's AudioTrack configuration value: type only (dead path).
package unnamed;

public class AudioTrackConfig {
}
