/*
 * Handler callback that, while started is false, accepts only messages whose what is 1 and resets
 * the pending entry at key 0 to 0. Its handler is built from this callback in the constructor.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import androidx.media3.common.util.Util;

import java.util.TreeMap;

public final class SeekMapHandler implements Handler.Callback {
    public boolean started;

    public final Handler handler;

    public final TreeMap pending;

    public PlaybackClock clock;

    public SeekMapHandler(PlaybackClock clock, ConnectionSpec connectionSpec, SeekMapHost host) {
        this.clock = clock;
        this.pending = new TreeMap();
        this.handler = Util.createHandlerForCurrentLooper(this);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Once started is true, every message is reported as handled with no other work. Before
        // that, any other what returns false, so that message counts as not handled.
        if (!this.started) {
            if (msg.what != 1) {
                return false;
            }
            SeekMapMessage event = (SeekMapMessage) msg.obj;
            // A null obj throws NullPointerException here before the map is touched, and an obj of
            // another type fails the cast above.
            event.getClass();
            Long valueOf = Long.valueOf(0);
            TreeMap treeMap = this.pending;
            Long l = (Long) treeMap.get(valueOf);
            // The entry at key 0 is set to 0 when it is missing or positive, and a negative value
            // is left as it is.
            if (l == null) {
                treeMap.put(0L, 0L);
                return true;
            }
            if (l.longValue() > 0) {
                treeMap.put(0L, 0L);
                return true;
            }
        }
        return true;
    }
}
