// Stand-in for the engine's Handler wrapper (media3 HandlerWrapper): called members only (dead path).
package unnamed;

import android.os.Handler;

public class LooperHandler {
    public Handler handler;

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
