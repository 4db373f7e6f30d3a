/*
 * Captures one event's arguments and, when run, forwards them to the owner's target event sink.
 * The pair's first element is unboxed as an Integer and its second is cast to BandwidthMeter; a
 * pair of other types fails with ClassCastException only when run.
 */
package unnamed;

import android.util.Pair;

import java.io.IOException;

public final class DeliverEventRunnable implements Runnable {
    public final EventSource owner;
    public final Pair arg1;
    public final Document arg2;
    public final Filter arg3;
    public final IOException arg4;
    public final boolean arg5;

    public DeliverEventRunnable(EventSource owner, Pair arg1, Document arg2, Filter arg3, IOException arg4, boolean arg5) {
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
        this.arg5 = arg5;
    }

    @Override
    public final void run() {
        owner.target.eventSink.deliverEvent((Integer) arg1.first, (BandwidthMeter) arg1.second, arg2, arg3, arg4, arg5);
    }
}
