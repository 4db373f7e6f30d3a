/*
 * One decoder found by the codec probe: the MIME type it was listed for, whether it is hardware
 * accelerated, and its capabilities for that type.
 */
package unnamed;

import android.media.MediaCodecInfo;

public final class CodecEntry {
    public final String mimeType;
    public final boolean hardwareAccelerated;
    public final MediaCodecInfo.CodecCapabilities capabilities;

    public CodecEntry(String mimeType, boolean hardwareAccelerated, MediaCodecInfo.CodecCapabilities capabilities) {
        this.mimeType = mimeType;
        this.hardwareAccelerated = hardwareAccelerated;
        this.capabilities = capabilities;
    }
}
