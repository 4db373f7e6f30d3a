/*
 * Media exception for a failed decoder, with the decoder name, or null, in its message. On API 23
 * and later errorCode comes from a CodecException, and is 0 for any other cause; earlier, it is
 * parsed from the diagnostic text.
 */
package unnamed;

import android.media.MediaCodec;
import android.os.Build;

public class DecoderException extends MediaException {

    public final int errorCode;

    public DecoderException(IllegalStateException cause, DecoderInfo decoderInfo) {
        super("Decoder failed: " + (decoderInfo == null ? null : decoderInfo.name), cause);
        String diagnosticInfo = cause instanceof MediaCodec.CodecException ? ((MediaCodec.CodecException) cause).getDiagnosticInfo() : null;
        if (Build.VERSION.SDK_INT >= 23)
            errorCode = cause instanceof MediaCodec.CodecException ? ((MediaCodec.CodecException) cause).getErrorCode() : 0;
        else
            errorCode = MediaUtil.parseErrorCode(diagnosticInfo);
    }
}
