/*
 * Holds the activity that registers the status receiver and the receiver built for its callback.
 */
package unnamed;

import io.yash.meetube.tv.MainActivity;

public final class ReceiverRegistry {
    public final MainActivity activity;
    public final StatusReceiver receiver;

    public ReceiverRegistry(MainActivity activity, ActivityCallback callback) {
        this.activity = activity;
        this.receiver = new StatusReceiver(callback);
    }
}
