// Stand-in for the vendored WebVTT-in-MP4 subtitle parser contract (TypedHolder kind 17): called members only (dead path).
package unnamed;

import androidx.media3.common.util.Consumer;

public interface SubtitleDecoder {
    void parseWebvtt(byte[] data, int offset, int length, Cue options, Consumer output);

    SubtitleResult decodeSubtitle(byte[] data, int offset, int length);

    void reset();

    int getMinLoadableRetryCount();
}
