/*
 * One format's segment index: start times and durations in microseconds beside the byte layout.
 */
package unnamed;

import androidx.media3.extractor.ChunkIndex;

public class SegmentTimeline extends SegmentTable {
    public final long[] starts;
    public final long[] durations;

    public SegmentTimeline(long[] offsets, int[] sizes, long[] starts, long[] durations) {
        super(offsets, sizes);
        this.starts = starts;
        this.durations = durations;
    }

    /** The index media3 parsed from a sidx box or WebM Cues. */
    public SegmentTimeline(ChunkIndex index) {
        this(index.offsets, index.sizes, index.timesUs, index.durationsUs);
    }

    public final long endTime(int index) {
        return starts[index] + durations[index];
    }
}
