/*
 * length bytes from start of the resource at uri ("" is the representation's own base URL).
 */
package unnamed;

import androidx.media3.exoplayer.dash.manifest.RangedUri;

public final class ByteRange implements RangeSource {
    public final long start;
    public final long length;
    public final String uri;

    public ByteRange(long start, long length, String uri) {
        this.start = start;
        this.length = length;
        this.uri = uri;
    }

    @Override
    public final RangedUri toRangedUri() {
        return new RangedUri(uri, start, length);
    }
}
