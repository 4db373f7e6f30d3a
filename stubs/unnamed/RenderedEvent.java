// Stand-in for the vendored "first frame rendered" event posted by TypedHolder.onVideoFrameRendered (dead path).
package unnamed;

import android.view.Surface;

public class RenderedEvent implements Runnable {
    public final EventDispatcher dispatcher;
    public final Surface surface;
    public final long renderTimeMs;

    public RenderedEvent(EventDispatcher dispatcher, Surface surface, long renderTimeMs) {
        this.dispatcher = dispatcher;
        this.surface = surface;
        this.renderTimeMs = renderTimeMs;
    }

    @Override
    public void run() {
    }
}
