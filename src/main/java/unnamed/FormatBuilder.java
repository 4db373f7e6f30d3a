/*
 * Field bag for one manifest format.
 */
package unnamed;

import androidx.media3.common.Format;

/**
 * Collects one format's fields and builds a media3 Format from them; numbers that were never set
 * stay Format.NO_VALUE.
 */
public final class FormatBuilder {
    public String id;
    public String containerMimeType;
    public String sampleMimeType;
    public String codecs;
    public int bitrate = Format.NO_VALUE;
    public int width = Format.NO_VALUE;
    public int height = Format.NO_VALUE;
    public float frameRate = Format.NO_VALUE;
    public ColorInfo colorInfo;

    public final Format build() {
        // The single bitrate sets both the average and the peak bitrate.
        Format.Builder builder = new Format.Builder()
                .setId(id)
                .setContainerMimeType(containerMimeType)
                .setSampleMimeType(sampleMimeType)
                .setCodecs(codecs)
                .setAverageBitrate(bitrate)
                .setPeakBitrate(bitrate)
                .setWidth(width)
                .setHeight(height)
                .setFrameRate(frameRate);
        // Without colorInfo, the builder keeps media3's default, which is no colour information.
        if (colorInfo != null) {
            builder.setColorInfo(colorInfo.info);
        }
        return builder.build();
    }
}
