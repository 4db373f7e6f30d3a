/*
 * Places the video in the page's box (page units, 1280 wide): x/y are its left and top,
 * then its width and height; hidden hides the black overlay, so the video shows.
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

public final class BoxTask implements Runnable {
    public final NativeVideoBridge bridge;
    public final double x;
    public final double y;
    public final double width;
    public final double height;
    public final boolean hidden;

    public BoxTask(NativeVideoBridge bridge, double x, double y, double width, double height, boolean hidden) {
        this.bridge = bridge;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.hidden = hidden;
    }

    @Override
    public final void run() {
        NativeVideo video = bridge.video;
        video.videoX = x;
        video.videoY = y;
        video.videoWidth = width;
        video.videoHeight = height;
        video.hidden = hidden;
        video.layoutSurface();
    }
}
