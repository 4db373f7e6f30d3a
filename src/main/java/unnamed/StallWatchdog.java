/*
 * Checks a protected piece request 500 ms after it was sent and again every 500 ms while bytes keep
 * coming. When no byte came since the last check and the request is still unfinished (state 0),
 * it claims it (state 2) and cancels the call, so the fetch reports a stall.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class StallWatchdog implements Runnable {
    public final AtomicLong progress;
    public final AtomicInteger state;
    public final Call call;
    public final byte kind;
    public long lastSeen;

    public StallWatchdog(AtomicLong progress, AtomicInteger state, Call call, byte kind) {
        this.progress = progress;
        this.state = state;
        this.call = call;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (state.get() != 0) {
            return;
        }
        long seen = progress.get();
        if (seen != lastSeen) {
            lastSeen = seen;
            SegmentIndexLoader.scheduler.schedule(this, 500L, TimeUnit.MILLISECONDS);
        } else if (state.compareAndSet(0, 2)) {
            call.cancel();
        }
    }
}
