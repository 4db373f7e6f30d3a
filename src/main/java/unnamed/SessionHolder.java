/*
 * What the chunk extractors of one load report to. When the video index arrives, begin publishes
 * the segment start times (µs) once to NativeVideo.starts for the page, provided the load is still
 * the current one (state == generation). abandon is the audio track's report, which needs nothing.
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

public class SessionHolder {
    public final NativeVideo nativeVideo;
    public final VideoSession session;
    public final int generation;
    public final boolean[] begun;
    public final long startUs;
    /** DRM sessions, for the vendored DRM event handler (CodecHandler's default type); dead path. */
    public final java.util.ArrayList sessions = new java.util.ArrayList();

    public SessionHolder(NativeVideo nativeVideo, VideoSession session, int generation, boolean[] begun, long startUs) {
        this.nativeVideo = nativeVideo;
        this.session = session;
        this.generation = generation;
        this.begun = begun;
        this.startUs = startUs;
    }

    public final void begin(long[] timesUs) {
        synchronized (begun) {
            if (begun[0] || nativeVideo.state != generation) {
                return;
            }
            begun[0] = true;
        }
        nativeVideo.starts = timesUs;
    }

    public final void abandon() {
    }
}
