/*
 * Keeps one process-wide integer state and pushes its changes to registered listener holders, each
 * through that holder's own executor.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class StateNotifier {
    public static StateNotifier instance;
    public boolean notified;
    public final Executor executor;
    public final CopyOnWriteArrayList listeners;
    public final Object lock;
    public int state;

    public StateNotifier(Context context) {
        executor = Logs.newExecutor();
        listeners = new CopyOnWriteArrayList();
        lock = new Object();
        state = 0;
        // Construction queues a DispatchTask with code 17 on the new executor, so it runs
        // asynchronously after the constructor returns.
        executor.execute(new DispatchTask(this, context, (byte) 17));
    }

    public static synchronized StateNotifier getInstance(Context context) {
        StateNotifier service;
        synchronized (StateNotifier.class) {
            service = instance;
            if (service == null) {
                service = new StateNotifier(context);
                instance = service;
            }
        }
        return service;
    }

    public final int getState() {
        int result;
        synchronized (lock) {
            result = this.state;
        }
        return result;
    }

    /**
     * Holders whose listener reference has been cleared are pruned first. The first call always
     * notifies, even for state 0; later calls with an unchanged state return early. The iterator
     * is taken under the lock, and CopyOnWriteArrayList iterators see a snapshot, so callbacks are
     * dispatched outside the lock over a stable list.
     */
    public final void setState(int state) {
        for (ListenerHolder holder : (CopyOnWriteArrayList<ListenerHolder>) this.listeners) {
            if (holder.listenerRef.get() == null) {
                this.listeners.remove(holder);
            }
        }
        Iterator iterator;
        synchronized (this.lock) {
            if (notified && this.state == state) {
                return;
            }
            notified = true;
            this.state = state;
            iterator = listeners.iterator();
        }
        while (iterator.hasNext()) {
            ListenerHolder holder = (ListenerHolder) iterator.next();
            holder.callbackExecutor.execute(new CallTask(holder, (byte) 13));
        }
    }
}
