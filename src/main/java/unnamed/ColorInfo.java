/*
 * Colour description of a video format, built into media3's ColorInfo.
 */
package unnamed;

/**
 * Builds media3's ColorInfo once from colour space, range, transfer, HDR static info and luma and
 * chroma bit depths. It keeps the built object in info for the formats that need it.
 */
public final class ColorInfo {
    public final androidx.media3.common.ColorInfo info;

    public ColorInfo(int colorSpace, int colorRange, int colorTransfer, byte[] hdrStaticInfo, int lumaBits, int chromaBits) {
        this.info = new androidx.media3.common.ColorInfo.Builder()
                .setColorSpace(colorSpace)
                .setColorRange(colorRange)
                .setColorTransfer(colorTransfer)
                .setHdrStaticInfo(hdrStaticInfo)
                .setLumaBitdepth(lumaBits)
                .setChromaBitdepth(chromaBits)
                .build();
    }
}
