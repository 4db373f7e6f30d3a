/*
 * What one on-demand load hands its chunk extractors, built by DispatchTask's stream load: the
 * NativeVideo, the SABR session (null for plain HTTP), the load's generation g, a one-shot flag
 * and the start position in microseconds. CachingExtractor reads it as the SessionHolder attached
 * to its DelegatingFactory.
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

public final class ReadyState extends SessionHolder {
    public ReadyState(NativeVideo nativeVideo, VideoSession session, int generation, boolean[] begun, long startUs) {
        super(nativeVideo, session, generation, begun, startUs);
    }
}
