// Stand-in for the vendored audio offload support answer: called members only (dead path).
package unnamed;

public class TrackInfo {
    public static final TrackInfo DEFAULT = new TrackInfo();
}
