// Stand-in for the vendored audio offload-support provider contract: called members only (dead path).
package unnamed;

import androidx.media3.exoplayer.audio.AudioOffloadSupport;

public interface AudioSink {
    AudioOffloadSupport getTrackInfo(TrackRequest trackRequest);
}
