// Stand-in for the vendored media3 ForwardingTimeline: called members only (dead path).
package unnamed;

import androidx.media3.common.Timeline.Period;

/**
 * Unlike media3's ForwardingTimeline, next, previous, first and last window lookups don't go to
 * the wrapped timeline.
 */
public abstract class TimelineBase extends PlaybackClock {
    public final SourceTimeline timeline;

    public TimelineBase(SourceTimeline timeline) {
        this.timeline = timeline;
    }

    @Override
    public int getWindowCount() {
        return timeline.getWindowCount();
    }

    @Override
    public int getPeriodCount() {
        return timeline.getPeriodCount();
    }

    @Override
    public Window getWindow(int windowIndex, Window window, long defaultPositionUs) {
        return timeline.getWindow(windowIndex, window, defaultPositionUs);
    }

    @Override
    public Period getPeriod(int periodIndex, Period period, boolean setIds) {
        return timeline.getPeriod(periodIndex, period, setIds);
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        return timeline.getIndexOfPeriod(uid);
    }

    @Override
    public Object getUidOfPeriod(int periodIndex) {
        return timeline.getUidOfPeriod(periodIndex);
    }
}
