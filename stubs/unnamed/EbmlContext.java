// Stand-in for the vendored Matroska extractor's state: called members only (dead path).
package unnamed;

import android.util.SparseArray;

import androidx.media3.common.ParserException;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;

import java.io.IOException;

public class EbmlContext {
    public EbmlReader ebmlReader = new EbmlReader();
    public SparseArray tracks = new SparseArray();
    public DataBuffer scratch = new DataBuffer();
    public DataBuffer blockBuffer = new DataBuffer();
    public DataBuffer vp9Buffer = new DataBuffer();
    public int blockState;
    public int blockTrackNumber;
    public int blockDataStart;
    public long blockTimeUs;
    public int sampleCount;
    public int[] sampleSizes;
    public int sampleIndex;
    public long clusterTimeOffset;
    public long blockAbsTimeUs;
    public int blockFlags;
    public int blockAdditionalId;
    public TrackEntry currentTrack;
    public int seekIndex;
    public long seekPosition;
    public long segmentOffset = -1L;
    public long segmentSize;
    public SortedRanges cueTimes;
    public SortedRanges cuePositions;
    public boolean cueSeen;
    public boolean ignoreBlocks;
    public long timeOffset;
    public long timecodeScale;
    public ExtractorOutput output;
    public boolean cuesParsed;
    public boolean seekable;
    public long pendingSeek = -1L;
    public boolean seekRequired;
    public Object defaultOutput;

    /**
     * Reads nothing here, unlike media3, which fills scratch from the input up to the required
     * length.
     */
    public void readScratch(ExtractorInput input, int requiredLength) throws IOException {
    }

    /**
     * Always 0 here, whereas media3 scales the timecode by the timecode scale and throws when that
     * scale is unset.
     */
    public long scaleTimecodeToUs(long timecode) throws ParserException {
        return 0L;
    }

    public int readSampleData(ExtractorInput input, TrackEntry track, int size, boolean isBlockGroup) throws IOException {
        return 0;
    }

    public void commitSample(TrackEntry track, long timeUs, int flags, int size, int offset) {
    }

    public void requireTrackEntry(int id) throws ParserException {
    }

    public void requireCues(int id) throws ParserException {
    }
}
