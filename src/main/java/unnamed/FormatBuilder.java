/*
 * Field bag for one manifest format. The names are the tree's: sampleMimeType holds the container
 * type, codecs the media type of the first codec and rawCodecs the whole codecs string.
 */
package unnamed;

import androidx.media3.common.Format;

public final class FormatBuilder {
    public String id;
    public String sampleMimeType;
    public String codecs;
    public String rawCodecs;
    public int bitrate = Format.NO_VALUE;
    public int width = Format.NO_VALUE;
    public int height = Format.NO_VALUE;
    public float frameRate = Format.NO_VALUE;
    public ColorInfo colorInfo;

    public final Format build() {
        Format.Builder builder = new Format.Builder()
                .setId(id)
                .setContainerMimeType(sampleMimeType)
                .setSampleMimeType(codecs)
                .setCodecs(rawCodecs)
                .setAverageBitrate(bitrate)
                .setPeakBitrate(bitrate)
                .setWidth(width)
                .setHeight(height)
                .setFrameRate(frameRate);
        if (colorInfo != null) {
            builder.setColorInfo(colorInfo.info);
        }
        return builder.build();
    }
}
