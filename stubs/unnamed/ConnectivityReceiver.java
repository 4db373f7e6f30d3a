// Stand-in for the engine's network-type observer receiver (media3 NetworkTypeObserver's): called members only (dead path).
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {
    public final Object monitor;
    public final byte kind;

    public ConnectivityReceiver(NetworkTypeMonitor monitor, byte kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ((NetworkTypeMonitor) monitor).executor.execute(new DispatchTask(this, context, (byte) 18));
    }
}
