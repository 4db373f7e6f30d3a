// Stand-in for the engine's renderer event dispatcher: called members only (dead path).
package unnamed;

import android.os.Handler;

public class RendererEventDispatcher {
    public PlayerComponentListener listener;
    public Handler handler;
}
