// Stand-in for the vendored audio-attributes config read by TypedHolder(AudioConfig): called members only (dead path).
package unnamed;

public class AudioConfig {
    public int contentType;
}
