/*
 * Joins several child timelines into one by renumbering their windows and periods. Each child's
 * first window and first period get a global offset, and a global index is mapped back to a child
 * plus a local index. Period and window uids are wrapped in a Pair of child uid and nested uid,
 * and the uid map turns such a Pair back into a child. Navigation walks children in plain or
 * shuffle order, skips empty children and handles wrap-around itself at the outer level.
 */
package unnamed;

import android.util.Pair;
import androidx.media3.common.Timeline.Period;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

// Stores per-position offsets, so period lookups can avoid scanning every child timeline.
public final class ConcatenatedTimeline extends PlaybackClock {
    public static final int FIRST_INDEX;
    public final ShuffleOrder shuffleOrder;
    /**
     * childCount comes from the shuffle order's length, not from the clocks array, so the two are
     * expected to have the same size.
     */
    public final int childCount;
    public final PlaybackClock[] timelines;
    public final int[] periodOffsets;
    public final int[] windowOffsets;
    public final Object[] uids;
    public final HashMap childIndexByUid;
    public final int windowCount;
    public final int periodCount;

    static {
        FIRST_INDEX = 0;
    }

    public ConcatenatedTimeline(PlaybackClock[] clocks, Object[] uids, ShuffleOrder order) {
        this.shuffleOrder = order;
        this.childCount = order.order.length;
        int oldLength = clocks.length;
        this.timelines = clocks;
        this.periodOffsets = new int[oldLength];
        this.windowOffsets = new int[oldLength];
        this.uids = uids;
        this.childIndexByUid = new HashMap();
        int windowIndex = 0;
        int periodIndex = 0;
        int childIndex = 0;
        // The offsets are prefix sums. Example: children with window counts 2, 0 and 3 give
        // windowOffsets [0, 2, 2] and windowCount 5. A repeated uid overwrites the earlier map
        // entry, so the later child wins.
        for (PlaybackClock clock : clocks) {
            timelines[childIndex] = clock;
            windowOffsets[childIndex] = windowIndex;
            periodOffsets[childIndex] = periodIndex;
            windowIndex += clock.getWindowCount();
            periodIndex += timelines[childIndex].getPeriodCount();
            childIndexByUid.put(uids[childIndex], childIndex);
            childIndex++;
        }
        this.windowCount = windowIndex;
        this.periodCount = periodIndex;
    }

    @Override
    public final int getFirstWindowIndex(boolean shuffled) {
        // An unshuffled search starts at child 0 and a shuffled one at the first child in the
        // order. Empty children are skipped until one yields a window; the result is -1 when all
        // children are empty.
        if (this.childCount != 0) {
            int childIndex = 0;
            if (shuffled) {
                int[] orderTable = this.shuffleOrder.order;
                if (orderTable.length > 0) {
                    childIndex = orderTable[0];
                } else {
                    childIndex = -1;
                }
            }
            while (true) {
                PlaybackClock clock = this.timelines[childIndex];
                if (!clock.isEmpty()) {
                    return this.windowOffsets[childIndex] + clock.getFirstWindowIndex(shuffled);
                }
                childIndex = getNextChildIndex(childIndex, shuffled);
                if (childIndex == -1) {
                    return -1;
                }
            }
        }
        return -1;
    }

    @Override
    public final int getIndexOfPeriod(Object periodUid) {
        // Only Pair uids resolve. Any other object, an unknown child uid, or a nested uid the
        // child does not know gives -1.
        if (periodUid instanceof Pair) {
            Pair paired = (Pair) periodUid;
            Object childUid = paired.first;
            Object nestedUid = paired.second;
            Integer integer = (Integer) this.childIndexByUid.get(childUid);
            int childIndex = integer == null ? -1 : integer;
            if (childIndex != -1) {
                int periodIndex = this.timelines[childIndex].getIndexOfPeriod(nestedUid);
                if (periodIndex != -1) {
                    return this.periodOffsets[childIndex] + periodIndex;
                }
                return -1;
            }
            return -1;
        }
        return -1;
    }

    @Override
    public final int getLastWindowIndex(boolean shuffled) {
        // Starts from the last child in plain or shuffle order and walks backwards over empty
        // children.
        int childIndex = this.childCount;
        if (childIndex != 0) {
            if (shuffled) {
                int[] orderTable = this.shuffleOrder.order;
                if (orderTable.length > 0) {
                    childIndex = orderTable[orderTable.length - 1];
                } else {
                    childIndex = -1;
                }
            } else {
                childIndex--;
            }
            while (true) {
                PlaybackClock clock = this.timelines[childIndex];
                if (!clock.isEmpty()) {
                    return this.windowOffsets[childIndex] + clock.getLastWindowIndex(shuffled);
                }
                childIndex = getPreviousChildIndex(childIndex, shuffled);
                if (childIndex == -1) {
                    return -1;
                }
            }
        }
        return -1;
    }

    @Override
    public final int getNextWindowIndex(int windowIndex, int repeatMode, boolean shuffled) {
        int[] offsets = this.windowOffsets;
        // The child that owns windowIndex is found from windowIndex + 1 in the offsets, and that
        // child's offset turns the global index into a child-local one.
        int childIndex = Util.binarySearch(windowIndex + 1, offsets);
        int iterations = offsets[childIndex];
        PlaybackClock clock = this.timelines[childIndex];
        int oldIndex = windowIndex - iterations;
        int repeatFlag = repeatMode;
        // Repeat mode 2 is passed to the child as 0, so the child never wraps by itself.
        // Wrap-around back to the first window happens only here, after the last non-empty child.
        if (repeatMode == 2) {
            repeatFlag = 0;
        }
        int nextWindowIndex = clock.getNextWindowIndex(oldIndex, repeatFlag, shuffled);
        if (nextWindowIndex != -1) {
            return iterations + nextWindowIndex;
        }
        int nextChildIndex = getNextChildIndex(childIndex, shuffled);
        // Empty children have no windows, so the step jumps past them to the first window of the
        // next non-empty child.
        while (nextChildIndex != -1 && this.timelines[nextChildIndex].isEmpty()) {
            nextChildIndex = getNextChildIndex(nextChildIndex, shuffled);
        }
        if (nextChildIndex != -1) {
            int seenIndex = offsets[nextChildIndex];
            return this.timelines[nextChildIndex].getFirstWindowIndex(shuffled) + seenIndex;
        }
        if (repeatMode == 2) {
            return getFirstWindowIndex(shuffled);
        }
        return -1;
    }

    @Override
    public final Window getWindow(int windowIndex, Window window, long defaultPositionUs) {
        int[] offsets = this.windowOffsets;
        int childIndex = Util.binarySearch(windowIndex + 1, offsets);
        int iterations = offsets[childIndex];
        int runs = this.periodOffsets[childIndex];
        // The child fills window in place; its uid and period range are then rewritten in global
        // terms.
        this.timelines[childIndex].getWindow(windowIndex - iterations, window, defaultPositionUs);
        Object childUid = this.uids[childIndex];
        Object previousId = Window.DEFAULT_UID;
        Object orNewUid = window.uid;
        // If the child left the default uid (compared by identity), the window uid is just the
        // child uid. Otherwise it becomes Pair(child uid, child window uid).
        if (previousId != orNewUid) {
            childUid = Pair.create(childUid, orNewUid);
        }
        window.uid = childUid;
        // startIndex and endIndex are shifted by the child's period offset so they index this
        // timeline's periods.
        window.startIndex += runs;
        window.endIndex += runs;
        return window;
    }

    @Override
    public final int getWindowCount() {
        return this.windowCount;
    }

    @Override
    public final int getPeriodCount() {
        return this.periodCount;
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        int[] offsets = this.periodOffsets;
        int childIndex = Util.binarySearch(periodIndex + 1, offsets);
        int iterations = offsets[childIndex];
        Object periodUid = this.timelines[childIndex].getUidOfPeriod(periodIndex - iterations);
        return Pair.create(this.uids[childIndex], periodUid);
    }

    @Override
    public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
        int[] offsets = this.periodOffsets;
        // The lookup uses period offsets, but the window index is shifted by the child's window
        // offset, since the two counts differ per child.
        int childIndex = Util.binarySearch(periodIndex + 1, offsets);
        int iterations = this.windowOffsets[childIndex];
        int runs = offsets[childIndex];
        this.timelines[childIndex].getPeriod(periodIndex - runs, period, setIds);
        period.windowIndex += iterations;
        if (setIds) {
            Object childUid = this.uids[childIndex];
            Object orNewUid = period.uid;
            // With setIds the child must have set a uid; a null uid throws NullPointerException
            // here.
            Objects.requireNonNull(orNewUid);
            childUid = Pair.create(childUid, orNewUid);
            period.uid = childUid;
        }
        return period;
    }

    @Override
    public final Period getPeriodByUid(Object periodUid, Period period) {
        // periodUid must be a Pair whose first element is a known child uid; an unknown child
        // gives index -1, and the windowOffsets access then throws.
        Pair pair = (Pair) periodUid;
        Object childUid = pair.first;
        Object nestedUid = pair.second;
        Integer integer = (Integer) this.childIndexByUid.get(childUid);
        int childIndex = integer == null ? -1 : integer;
        int iterations = this.windowOffsets[childIndex];
        this.timelines[childIndex].getPeriodByUid(nestedUid, period);
        period.windowIndex += iterations;
        // The caller's Pair is stored as the uid unchanged, which has the same shape that
        // getPeriod builds.
        period.uid = periodUid;
        return period;
    }

    @Override
    public final int getPreviousWindowIndex(int windowIndex, int repeatMode) {
        int nextChildIndex;
        int[] offsets = this.windowOffsets;
        int childIndex = Util.binarySearch(windowIndex + 1, offsets);
        int iterations = offsets[childIndex];
        PlaybackClock clock = this.timelines[childIndex];
        int oldIndex = windowIndex - iterations;
        // Mirrors getNextWindowIndex but always walks children in plain order. Repeat mode 2 again
        // becomes 0 for the child and wraps to the last window here.
        if (repeatMode == 2) {
            nextChildIndex = 0;
        } else {
            nextChildIndex = repeatMode;
        }
        int previousWindowIndex = clock.getPreviousWindowIndex(oldIndex, nextChildIndex);
        if (previousWindowIndex != -1) {
            return iterations + previousWindowIndex;
        }
        int previousChildIndex = getPreviousChildIndex(childIndex, false);
        while (previousChildIndex != -1 && this.timelines[previousChildIndex].isEmpty()) {
            previousChildIndex = getPreviousChildIndex(previousChildIndex, false);
        }
        if (previousChildIndex != -1) {
            int seenIndex = offsets[previousChildIndex];
            return this.timelines[previousChildIndex].getLastWindowIndex(false) + seenIndex;
        }
        if (repeatMode == 2) {
            return getLastWindowIndex(false);
        }
        return -1;
    }

    /**
     * positions maps a child to its place in the shuffle order. Example: order [2, 0, 1] with
     * positions [1, 2, 0]; child 0 is followed by position 2, which holds child 1. Child 1 is
     * followed by position 3, which is past the end, so the result is -1.
     */
    public final int getNextChildIndex(int start, boolean shuffled) {
        if (shuffled) {
            ShuffleOrder order = this.shuffleOrder;
            int positionAfter = order.positions[start] + 1;
            int[] orderTable = order.order;
            if (positionAfter < orderTable.length) {
                return orderTable[positionAfter];
            }
            return -1;
        }
        if (start < this.childCount - 1) {
            return start + 1;
        }
        return -1;
    }

    /**
     * Performs the same lookup one step back; the child at position 0 in either order has no
     * predecessor and gives -1.
     */
    public final int getPreviousChildIndex(int start, boolean shuffled) {
        if (shuffled) {
            ShuffleOrder order = this.shuffleOrder;
            int positionBefore = order.positions[start] - 1;
            if (positionBefore >= 0) {
                return order.order[positionBefore];
            }
            return -1;
        }
        if (start > 0) {
            return start - 1;
        }
        return -1;
    }

    /**
     * Both helpers walk the list in the same order, so timeline i and uid i come from the same
     * entry.
     */
    public ConcatenatedTimeline(ArrayList timelines, ShuffleOrder shuffleOrder) {
        this(createTimelines(timelines), createUids(timelines), shuffleOrder);
    }

    private static PlaybackClock[] createTimelines(ArrayList entries) {
        PlaybackClock[] result = new PlaybackClock[entries.size()];
        int index = 0;
        Iterator entryIterator = entries.iterator();
        while (entryIterator.hasNext()) {
            TimelineEntry entry = (TimelineEntry) entryIterator.next();
            result[index] = entry.createTimeline();
            index++;
        }
        return result;
    }

    private static Object[] createUids(ArrayList entries) {
        Object[] result = new Object[entries.size()];
        int index = 0;
        Iterator entryIterator = entries.iterator();
        while (entryIterator.hasNext()) {
            TimelineEntry entry = (TimelineEntry) entryIterator.next();
            result[index] = entry.getUid();
            index++;
        }
        return result;
    }

}
