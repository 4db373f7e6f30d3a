/*
 * Wraps a TrackOutput and shifts sample timestamps so they line up on a shared FrameTimeline.
 * Every method except sampleMetadata forwards to the delegate. The first sampleMetadata after
 * TimingState.pending is set fixes an offset from the timeline. Every later sample has that offset
 * subtracted before it is passed on.
 */
package unnamed;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;

import java.io.IOException;

public final class OffsetTrackOutput implements TrackOutput {
    public final TimingState timing;

    public final TrackOutput delegate;

    public OffsetTrackOutput(TimingState timing, TrackOutput delegate) {
        this.timing = timing;
        this.delegate = delegate;
    }

    @Override
    public final void sampleData(ParsableByteArray data, int length) {
        this.sampleData(data, length, TrackOutput.SAMPLE_DATA_PART_MAIN);
    }

    @Override
    public final void format(Format format) {
        this.delegate.format(format);
    }

    @Override
    public final int sampleData(DataReader input, int length, boolean allowEndOfInput) throws IOException {
        return this.sampleData(input, length, allowEndOfInput, TrackOutput.SAMPLE_DATA_PART_MAIN);
    }

    @Override
    public final void sampleData(ParsableByteArray data, int length, int part) {
        this.delegate.sampleData(data, length, part);
    }

    /**
     * While holding the timeline's lock, the first live sample sets anchorOffsetUs so that this
     * sample's time lands on the time of the selected frame index (slot 1 for video, 0
     * otherwise). Video samples also record their relative time and drop keys below frameIndex -
     * window/step - 2; with a window of 10000000, a step of 2000000 and index 20, keys under 13
     * are cleared.
     */
    @Override
    public final void sampleMetadata(long timeUs, int flags, int size, int offset, TrackOutput.CryptoData sampleInfo) {
        long baseTime;
        TimingState state = this.timing;
        // The first sample after a reset fixes the offset against the shared timeline
        if (state.pending) {
            state.pending = false;
            FrameTimeline timeline = state.holder.timeline;
            boolean isVideo = state.isVideo;
            synchronized (timeline) {
                int frameIndex = timeline.frameIndices[isVideo ? 1 : 0];
                if (!timeline.anchored) {
                    timeline.anchored = true;
                    timeline.anchorOffsetUs = timeUs - timeline.timeFromIndex(frameIndex);
                }
                if (isVideo) {
                    timeline.timestamps.put(frameIndex, timeUs - timeline.anchorOffsetUs);
                    timeline.timestamps.headMap(Integer.valueOf((frameIndex - (int) (timeline.windowMicros / timeline.stepMicros)) - 2)).clear();
                }
                baseTime = timeline.anchorOffsetUs;
            }
            state.offsetMicros = baseTime;
        }

        // For example, a sample at 5000000 with an offset of 3000000 reaches the delegate as
        // 2000000, and that value is kept in lastOffset.
        long adjustedTimeUs = timeUs - state.offsetMicros;
        state.lastOffset = adjustedTimeUs;
        this.delegate.sampleMetadata(adjustedTimeUs, flags, size, offset, sampleInfo);
    }

    @Override
    public final int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) throws IOException {
        return this.delegate.sampleData(input, length, allowEndOfInput, part);
    }

    @Override
    public final void durationUs(long value) {
        this.delegate.durationUs(value);
    }
}
