/*
 * MIME helpers for the manifest: normalize maps aliases to the canonical type, firstCodec gives
 * the media type of the first codec in a codecs string ("vp9" gives video/x-vnd.on2.vp9).
 */
package unnamed;

import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.Util;

public final class MimeUtil {
    public static String normalize(String mimeType) {
        return mimeType == null ? null : MimeTypes.normalizeMimeType(mimeType);
    }

    public static String firstCodec(String codecs) {
        String[] all = Util.splitCodecs(codecs);
        return all.length == 0 ? null : MimeTypes.getMediaMimeType(all[0]);
    }
}
