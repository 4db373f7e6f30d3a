/*
 * Range and Content-Range header helpers, answered by media3's HttpUtil.
 */
package unnamed;

import androidx.media3.datasource.HttpUtil;

public final class HttpRanges {

    public static String buildRangeRequestHeader(long position, long length) {
        return HttpUtil.buildRangeRequestHeader(position, length);
    }

    /** The document size after '/' in a Content-Range value ("bytes *&#47;5000" gives 5000), or -1. */
    public static long contentRangeStart(String contentRange) {
        return HttpUtil.getDocumentSize(contentRange);
    }
}
