/*
 * Runnable that delivers one event to the listener of the forwarder's owner: an Integer and a
 * BandwidthMeter packed in a Pair, plus a Filter. The kind byte fixed at construction picks the
 * method, with 0 calling onEventForPeriod and any other value calling onEvent. The listener is
 * looked up when run executes, not when the task is built.
 */
package unnamed;

import android.util.Pair;

public final class PairDispatchTask implements Runnable {
    public final byte kind;

    public final Pair payload;

    public final Filter sink;

    public final PeriodEventForwarder holder;

    public PairDispatchTask(PeriodEventForwarder forwarder, Pair pair, Filter filter, byte b) {
        this.kind = b;
        this.holder = forwarder;
        this.payload = pair;
        this.sink = filter;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        Filter filter = this.sink;
        Pair pair = this.payload;
        PeriodEventForwarder forwarder = this.holder;
        switch (b) {
            case 0:
                PeriodEventListener listener = forwarder.owner.listener;
                int intValue = (Integer) pair.first;
                BandwidthMeter period = (BandwidthMeter) pair.second;
                // getClass() throws NullPointerException when the pair's second element is null,
                // so case 0 fails before the listener is reached; the default branch has no such
                // check.
                period.getClass();
                listener.onEventForPeriod(intValue, period, filter);
                return;
            default:
                forwarder.owner.listener.onEvent((Integer) pair.first, (BandwidthMeter) pair.second, filter);
                return;
        }
    }
}
