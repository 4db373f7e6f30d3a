/*
 * Receives the app's io.yash.meetube.tv.UPDATE_STATUS broadcast and hands its "state" and "text"
 * extras to the page through the activity callback.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class StatusReceiver extends BroadcastReceiver {
    public final ActivityCallback callback;

    public StatusReceiver(ActivityCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra("state");
        String text = intent.getStringExtra("text");
        callback.emit(state == null ? "" : state, text == null ? "" : text);
    }
}
