// Stand-in for the vendored video-sink listener contract: called members only (dead path).
package unnamed;

public interface Renderer {
    void onVideoFrameRendered();

    void clearVideoSurface();

    void release();

    void onConfigured(Configuration configuration);
}
