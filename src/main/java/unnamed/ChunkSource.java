/*
 * A track of numbered segments, each its own request at meetube://v|a/<id>/<n>. Live tracks take
 * segment times from the FrameTimeline (segment n starts at timeFromIndex(n)) and carry no
 * separate init; protected tracks take them from the SeekTable that piece 0 named, their init is
 * piece 0 and their segment n is piece n + 1.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.dash.DashSegmentIndex;
import androidx.media3.exoplayer.dash.manifest.BaseUrl;
import androidx.media3.exoplayer.dash.manifest.RangedUri;
import androidx.media3.exoplayer.dash.manifest.Representation;
import androidx.media3.exoplayer.dash.manifest.SegmentBase;

import java.util.Collections;

/**
 * Answers media3's DashSegmentIndex queries for a track whose segments are requested by number
 * instead of being listed in a manifest. The live constructor reads segment start times from the
 * shared FrameTimeline, and locks on it while checking whether the stream has ended, so an ended
 * stream stops at its head. The protected constructor reads times from the SeekTable and shifts
 * every segment number by one, because piece 0 is the init. The SegmentTemplate handed to the
 * superclass supplies only the init, since each index answer is overridden here.
 */
public final class ChunkSource extends Representation.MultiSegmentRepresentation implements TrackSource {
    public final FrameTimeline timeline;
    public final StreamRepresentation representation;
    public final SeekTable table;

    public ChunkSource(FrameTimeline timeline, Format format, StreamRepresentation representation) {
        super(0L, format, Collections.singletonList(new BaseUrl(StreamRepresentation.buildUri(representation.streamId, representation.isVideo))),
                template(timeline.stepMicros, null), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        this.timeline = timeline;
        this.representation = representation;
        this.table = null;
    }

    public ChunkSource(Format format, StreamRepresentation representation, SeekTable table) {
        super(0L, format, Collections.singletonList(new BaseUrl(StreamRepresentation.buildUri(representation.streamId, representation.isVideo))),
                template(1L, new RangedUri(representation.getUriWithOffset(0L), 0L, C.LENGTH_UNSET)), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
        this.timeline = null;
        this.representation = representation;
        this.table = table;
    }

    // Only carries the init: every DashSegmentIndex answer below comes from the timeline or table.
    public static SegmentBase.SegmentTemplate template(long durationMicros, RangedUri initialization) {
        return new SegmentBase.SegmentTemplate(initialization, C.MICROS_PER_SECOND, 0L, 0L, C.INDEX_UNSET, durationMicros, null, 0L,
                null, null, C.TIME_UNSET, C.TIME_UNSET);
    }

    @Override
    public final RangedUri getSegmentUrl(long segmentNum) {
        // Live segment n is request n, while protected segment n is piece n + 1, so protected
        // segment 0 fetches piece 1.
        long number = timeline != null ? segmentNum : segmentNum + 1;
        return new RangedUri(representation.getUriWithOffset(number), 0L, C.LENGTH_UNSET);
    }

    @Override
    public final long getSegmentNum(long timeUs, long periodDurationUs) {
        return timeline != null ? timeline.indexForTime(timeUs) : table.floorIndex(timeUs);
    }

    @Override
    public final long getTimeUs(long segmentNum) {
        // A table with k entries bounds k - 1 segments, because each entry starts one segment and
        // also ends the one before it.
        return timeline != null ? timeline.timeFromIndex(segmentNum) : table.timesUs[(int) segmentNum];
    }

    @Override
    public final long getDurationUs(long segmentNum, long periodDurationUs) {
        // The duration is the gap to the next segment's start: table times 0, 2000000 and 5000000
        // give segment 1 a duration of 3000000 µs.
        return getTimeUs(segmentNum + 1) - getTimeUs(segmentNum);
    }

    @Override
    public final long getFirstSegmentNum() {
        return 0L;
    }

    @Override
    public final long getFirstAvailableSegmentNum(long periodDurationUs, long nowUnixTimeUs) {
        return 0L;
    }

    @Override
    public final long getSegmentCount(long periodDurationUs) {
        if (timeline == null) {
            // This is one less than the entry count, because the last entry only marks where the
            // final segment ends.
            return table.timesUs.length - 1;
        }
        synchronized (timeline) {
            // An ended stream ends at its head: no segment past it is loaded.
            if (timeline.over && timeline.firstIndex >= 0) {
                // Once the stream is over and anchored (firstIndex is not negative), the current
                // index becomes the last segment.
                return timeline.getCurrentIndex() + 1L;
            }
        }
        if (periodDurationUs == C.TIME_UNSET) {
            // A live track with no known period length has no end.
            return DashSegmentIndex.INDEX_UNBOUNDED;
        }
        // The count covers the period at the timeline's step, plus one for the partial segment: a
        // 10 s period at 2 s steps gives 6.
        return periodDurationUs / timeline.stepMicros + 1;
    }

    @Override
    public final long getAvailableSegmentCount(long periodDurationUs, long nowUnixTimeUs) {
        return getSegmentCount(periodDurationUs);
    }

    @Override
    public final long getNextSegmentAvailableTimeUs(long periodDurationUs, long nowUnixTimeUs) {
        return C.TIME_UNSET;
    }

    @Override
    public final boolean isExplicit() {
        // Only table-backed tracks give explicit segment times; live tracks are handled as a
        // template.
        return timeline == null;
    }
}
