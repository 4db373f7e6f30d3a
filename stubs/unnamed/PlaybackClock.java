// Stand-in for the vendored media3 Timeline that ConcatenatedTimeline and SeekableTimeline extend: called members only (dead path).
package unnamed;

import androidx.media3.common.Timeline.Period;

public abstract class PlaybackClock {

    public abstract int getWindowCount();

    public abstract int getPeriodCount();

    public abstract Window getWindow(int windowIndex, Window window, long defaultPositionUs);

    public abstract Period getPeriod(int periodIndex, Period period, boolean setIds);

    public abstract int getIndexOfPeriod(Object uid);

    public abstract Object getUidOfPeriod(int periodIndex);

    public boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public int getFirstWindowIndex(boolean shuffled) {
        return isEmpty() ? -1 : 0;
    }

    public int getLastWindowIndex(boolean shuffled) {
        return isEmpty() ? -1 : getWindowCount() - 1;
    }

    /** Repeat modes: 0 off, 1 one, 2 all. */
    public int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffled) {
        if (repeatMode == 1) {
            return windowIndex;
        }
        if (windowIndex == getLastWindowIndex(shuffled)) {
            return repeatMode == 2 ? getFirstWindowIndex(shuffled) : -1;
        }
        return windowIndex + 1;
    }

    /**
     * This takes no shuffle flag and always uses the unshuffled first and last indices, whereas
     * media3's Timeline takes one and passes it on.
     */
    public int getPreviousWindowIndex(int windowIndex, int repeatMode) {
        if (repeatMode == 1) {
            return windowIndex;
        }
        if (windowIndex == getFirstWindowIndex(false)) {
            return repeatMode == 2 ? getLastWindowIndex(false) : -1;
        }
        return windowIndex - 1;
    }

    public Period getPeriodByUid(Object uid, Period period) {
        return getPeriod(getIndexOfPeriod(uid), period, true);
    }
}
