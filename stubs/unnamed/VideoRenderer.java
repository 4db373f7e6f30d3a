// Stand-in for the vendored video renderer that TypedHolder's video-sink listener reports to: called members only (dead path).
package unnamed;

import android.view.Surface;

public class VideoRenderer {
    public Surface displaySurface;
    public EventDispatcher eventDispatcher;
    public boolean renderedFirstFrame;
    public Sink wakeupSink;

    public void updateDroppedBufferCounters(int droppedInputBufferCount, int droppedDecoderBufferCount) {
    }
}
