// Stand-in for the engine's Handler factory (media3 Util.createHandlerForCurrentLooper): called members only (dead path).
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class HandlerFactory {
    public static Handler create(Handler.Callback callback) {
        return new Handler(Looper.myLooper(), callback);
    }
}
