// Stand-in for the engine's video-size listener event: called members only (dead path).
package unnamed;

public class VideoSizeEvent {
    public final FrameSize size;

    public VideoSizeEvent(FrameSize size) {
        this.size = size;
    }
}
