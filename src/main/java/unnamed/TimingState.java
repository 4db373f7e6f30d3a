/*
 * Per-track timing of a live chunk extractor, shared by the OffsetTrackOutputs of one track.
 * pending is set again for every segment, so the first sample of each segment re-anchors the
 * FrameTimeline; offsetMicros is then subtracted from every sample time, and lastOffset keeps the
 * last sample time handed on. isVideo tells the video track (slot 1 of the timeline's arrays).
 * holder.timeline is the FrameTimeline; publish, called once a segment's first samples are out,
 * hands lastOffset to its liveTimes slot: where the track's last loaded segment starts. For an
 * ended stream getEstimatedStallTime puts the stop just after that start, a point playback reaches
 * while the player still has media (it gives up before the segment's last sample).
 */
package unnamed;

public final class TimingState {
    public final DelegatingFactory holder;
    public final boolean isVideo;
    public boolean pending;
    public long offsetMicros;
    public long lastOffset;

    public TimingState(DelegatingFactory holder, boolean isVideo) {
        this.holder = holder;
        this.isVideo = isVideo;
    }

    public final void publish() {
        FrameTimeline timeline = holder.timeline;
        synchronized (timeline) {
            timeline.liveTimes[isVideo ? 1 : 0] = lastOffset;
        }
    }
}
