// Stand-in for the engine's video sink whose size listener DispatchTask kind 5 notifies: called members only (dead path).
package unnamed;

public class VideoFrameRenderer {
    public SizeListener sizeListener;

    public interface SizeListener {
        void onSizeChanged(FrameSize size);
    }
}
