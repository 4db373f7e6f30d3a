// Stand-in for the vendored Matroska extractor's track entry: called members only (dead path).
package unnamed;

import androidx.media3.extractor.TrackOutput;
import androidx.media3.extractor.TrackOutput.CryptoData;

/**
 * Every field starts at Java's zero, false or null here, unlike media3's Matroska track, where
 * channelCount starts at 1, sampleRate at 8000, language at "eng" and flagDefault true.
 */
public class TrackEntry {
    public TrackOutput trackOutput;
    public int type;
    public int number;
    public String codecId;
    public int defaultSampleDurationNs;
    public int blockAddIdType;
    public int maxBlockAdditionId;
    public byte[] dolbyVisionConfigBytes;
    public byte[] sampleStrippedBytes;
    public byte[] projectionData;
    public byte[] codecPrivate;
    public CryptoData cryptoData;
    public boolean flagDefault;
    public boolean flagForced;
    public boolean hasColorInfo;
    public boolean hasContentEncryption;
    public int channelCount;
    public int audioBitDepth;
    public int sampleRate;
    public int width;
    public int height;
    public int displayWidth;
    public int displayHeight;
    public int displayUnit;
    public int stereoMode;
    public int projectionType;
    public int bitsPerChannel;
    public int colorSpace;
    public int colorTransfer;
    public int colorRange;
    public int maxContentLuminance;
    public int maxFrameAverageLuminance;
    public float projectionPoseYaw;
    public float projectionPosePitch;
    public float projectionPoseRoll;
    public float primaryRChromaticityX;
    public float primaryRChromaticityY;
    public float primaryGChromaticityX;
    public float primaryGChromaticityY;
    public float primaryBChromaticityX;
    public float primaryBChromaticityY;
    public float whitePointChromaticityX;
    public float whitePointChromaticityY;
    public float maxMasteringLuminance;
    public float minMasteringLuminance;
    public long codecDelayNs;
    public long seekPreRollNs;
    public String language;
    public Object defaultOutput;
}
