// Stand-in for the vendored renderer event dispatcher read by TypedHolder's renderer listeners: called members only (dead path).
package unnamed;

import android.os.Handler;

public class EventDispatcher {
    public Handler handler;
}
