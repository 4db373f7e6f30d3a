/*
 * Pairs a listener with the executor its callbacks run on for a StateNotifier, holding the
 * listener weakly so this holder alone never keeps it reachable.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public final class ListenerHolder {

    public final StateNotifier owner;
    public final WeakReference listenerRef;
    public final Executor callbackExecutor;

    public ListenerHolder(StateNotifier owner, Listener listener, Executor callbackExecutor) {
        this.owner = owner;
        listenerRef = new WeakReference(listener);
        this.callbackExecutor = callbackExecutor;
    }
}
