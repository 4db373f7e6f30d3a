// Stand-in for the vendored audio offload-support provider contract: called members only (dead path).
package unnamed;

public interface AudioSink {
    TrackInfo getTrackInfo(TrackRequest trackRequest);
}
