/*
 * Keeps a stepped timeline that turns frame indices into start times in microseconds and back, for
 * live or fixed content. Known anchor times sit in timestamps, and any other index is extrapolated
 * from the nearest anchor at stepMicros per frame. onIndexReceived fixes firstIndex and lastIndex,
 * and getCurrentIndex turns their distance into a numbering that begins at offsetIndex.
 * recordIndex starts a stall timer that appendDebugState reports, and markUpdated wakes CallTask
 * listeners waiting for frames past lastIndex.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class FrameTimeline {
    
    /**
     * Set at construction when the stream is over and only ever OR-ed with later; while it is set,
     * onIndexReceived stops advancing lastIndex.
     */
    public boolean  over;
    public boolean  ended;
    public boolean  anchored;
    public final boolean live;
    public long     anchorOffsetUs;
    public final int     offsetIndex;
    public final long    stepMicros;
    public long     stallStartMs;
    public final long    windowMicros;
    public   int    firstIndex = -1;
    public   int    lastIndex = -1;
    public final TreeMap<Integer, Long> timestamps = new TreeMap<>();
    public final int [] liveIndices = new int[] { -1, -1 };
    public final int [] frameIndices = new int[] { -1, -1 };
    public final long[] liveTimes = new long[] { 0, 0 };
    
    public FrameTimeline(double stepSec, double windowSec, boolean over) {
        // The step is rounded to whole microseconds with a floor of 1, so later divisions by
        // stepMicros cannot divide by zero. For stepSec 2 and windowSec 30, stepMicros is 2000000
        // and offsetIndex is 3660000000 / 2000000 rounded up, which is 1830.
        this.stepMicros = Math.max(1L, Math.round(stepSec * 1e6));
        this.windowMicros = Math.round(windowSec * 1e6);
        this.over = over;
        this.live = over;
        // Index offset: at least one hour of history plus one minute, rounded up to whole steps
        long historyMicros = Math.max(windowMicros, TimeUnit.HOURS.toMicros(1));
        this.offsetIndex = (int) ((TimeUnit.MINUTES.toMicros(1) + historyMicros + stepMicros - 1) / stepMicros);
    }
    
    public final long timeFromIndex(long index) {
        synchronized (this) {
            // With an anchor at or below index, whole steps are counted from it: anchor 10 at
            // 20000000 with step 2000000 gives index 13 the time 26000000.
            final Map.Entry<Integer, Long> floor = timestamps.floorEntry((int) index);
            if (floor != null) {
                return floor.getValue() + stepMicros * (index - floor.getKey());
            }
            if (timestamps.isEmpty()) {
                return index * stepMicros;
            }
            // Before the first known timestamp: extrapolate backwards with the average interval
            final Map.Entry<Integer, Long> first = timestamps.firstEntry(), last = timestamps.lastEntry();
            // Uses the average spacing across the whole map, or stepMicros when there is one
            // anchor: anchors 10 at 20000000 and 20 at 42000000 give 2200000, so index 5 maps to
            // 9000000.
            final long interval = last.getKey() > first.getKey() ? (last.getValue() - first.getValue()) / (last.getKey() - first.getKey()) : stepMicros;
            return Math.max(0L, first.getValue() - interval * (first.getKey() - index));
        }
    }
    
    public final long indexForTime(long time) {
        synchronized (this) {
            // Starts from a guess of uniform steps from zero, then walks forward and back to the
            // largest frame whose start is not after time. With no anchors and step 2000000, time
            // 5000000 gives frame 2.
            long frame = Math.max(0, time / stepMicros);
            while (timeFromIndex(frame + 1) <= time) {
                frame++;
            }
            while (frame > 0 && timeFromIndex(frame) > time) {
                frame--;
            }
            return frame;
        }
    }
    
    public final long clampedTimeMicros(long preferredTimeMicros) {
        synchronized (this) {
            final long firstAvailableIndex = (firstIndex < 0) ? 0 : offsetIndex + windowStartIndex(lastIndex) - firstIndex;
            return timeFromIndex(Math.min(getCurrentIndex(), Math.max(indexForTime(preferredTimeMicros), firstAvailableIndex)));
        }
    }
    
    public final int toIndex(long sequenceNumber) {
        synchronized (this) {
            return firstIndex + (int) (sequenceNumber - offsetIndex);
        }
    }
    
    public final long getLatestTimeMicros() {
        synchronized (this) {
            if (timestamps.isEmpty()) return 0;
            final Long latest = timestamps.lastEntry().getValue();
            // Yields the end of the current frame: last anchor 1830 at 100000000, current index
            // 1832 and step 2000000 give 106000000.
            return latest + stepMicros * (getCurrentIndex() - timestamps.lastKey() + 1);
        }
    }
    
    public final int getCurrentIndex() {
        if (firstIndex < 0) return offsetIndex + 3;
        return offsetIndex + lastIndex - firstIndex;
    }
    
    public final long getNextIndex() {
        synchronized (this) {
            return getCurrentIndex() + (live ? 1 : 2);
        }
    }
    
    public final boolean isEnded() {
        synchronized (this) {
            return ended;
        }
    }
    
    public final boolean isInitialized() {
        synchronized (this) {
            return firstIndex >= 0;
        }
    }
    
    public final boolean isPendingFrame(int frame) {
        synchronized (this) {
            return over && firstIndex >= 0 && frame > lastIndex;
        }
    }
    
    public final boolean isBeforeCurrent(int frame) {
        synchronized (this) {
            return frame <= lastIndex;
        }
    }
    
    public final void markUpdated(boolean over) {
        synchronized (this) {
            // The flag only accumulates, and passing false marks the timeline ended for good;
            // listeners are run after the monitor is released.
            this.over |= over;
            ended |= !over;
        }
        notifyListeners();
    }
    
    public final long getEstimatedStallTime() {
        synchronized (this) {
            // An estimate exists only while over, initialized, and with both streams recorded
            // past lastIndex; otherwise the result is -1.
            if (over && lastIndex >= 0 && liveIndices[0] > lastIndex && liveIndices[1] > lastIndex) {
                return Math.max(liveTimes[0], liveTimes[1]) + 100000;
            }
            return -1L;
        }
    }
    
    public final void onIndexReceived(int index) {
        if (index < 0) return;
        synchronized (this) {
            if (firstIndex < 0) {
                // An over timeline starts at the window start and others start three frames back:
                // with step 2000000, window 30000000 and index 100, that is 87 or 97.
                firstIndex = over ? windowStartIndex(index) : Math.max(0, index - 3);
                lastIndex = index;
            } else if (index > lastIndex && !over) {
                lastIndex = index;
                stallStartMs = 0;
            }
        }
    }
    
    public final void recordIndex(long index, boolean video) {
        synchronized (this) {
            frameIndices[video ? 1 : 0] = (int) index;
            liveIndices[video ? 1 : 0] = toIndex(index);
            // The timer starts only for a converted index beyond lastIndex on a not-over
            // timeline, and is not restarted while it is already running.
            if (liveIndices[video ? 1 : 0] <= lastIndex || over || stallStartMs != 0) return;
            stallStartMs = SystemClock.elapsedRealtime();
        }
    }
    
    public final int windowStartIndex(int liveFrame) {
        return Math.max(0, liveFrame - (int) (windowMicros / stepMicros) + 2);
    }
    
    public final void appendDebugState(StringBuilder out) {
        synchronized (this) {
            final long liveEndMicros = getLatestTimeMicros();
            long liveStartMicros = Math.max(0, liveEndMicros - windowMicros);
            if (over && firstIndex >= 0) {
                // For an over, initialized timeline the reported start covers only the frames from
                // the window start through lastIndex.
                final long pendingStartMicros = liveEndMicros - stepMicros * (1 + lastIndex - windowStartIndex(lastIndex));
                liveStartMicros = Math.max(liveStartMicros, pendingStartMicros);
            }
            out.append(",live:[")
                    .append(liveStartMicros / 1e6)
                    .append(',').append(liveEndMicros / 1e6)
                    .append(',').append(lastIndex >= 0 && liveIndices[0] > lastIndex && liveIndices[1] > lastIndex ? 1 : 0)
                    .append(',').append(over ? 1 : 0)
                    .append(']');
            final long now = SystemClock.elapsedRealtime();
            // Report a stall at most once per interval of three steps, but no more often than every 12 s
            if (!over && stallStartMs != 0 && now - stallStartMs >= Math.max(3 * stepMicros / 1000, 12000)) {
                // Resetting the timer spaces the reports out: step 2000000 gives max(6000, 12000)
                // = 12000 ms, and step 10000000 gives 30000 ms.
                stallStartMs = now;
                out.append(",stands:1");
            }
        }
    }
    
    public final boolean setListener(CallTask listener, int frame) {
        synchronized (this) {
            // Each listener waits for one frame, so registering it again replaces that frame. A
            // negative frame or an ended timeline removes the listener instead, and the result
            // tells whether the timeline is still open.
            if (frame >= 0 && !ended) {
                listeners.put(listener, frame);
            } else {
                listeners.remove(listener);
            }
            return !ended;
        }
    }
    
    public final void notifyListeners() {
        // Listeners are picked under the monitor but run after it is released. They stay
        // registered, and once the timeline has ended every one of them is picked.
        final List<CallTask> toNotify = new ArrayList<>();
        synchronized (this) {
            stallStartMs = 0;
            for (final Map.Entry<CallTask, Integer> entry : listeners.entrySet()) {
                if (ended || entry.getValue() > lastIndex) {
                    toNotify.add(entry.getKey());
                }
            }
        }
        for (final CallTask listener : toNotify) listener.run();
    }
    
    public final HashMap<CallTask, Integer> listeners = new HashMap<>();
    public final Object lock = new Object();
    
}
