/*
 * Places the video in the page's box (page units, 1280 wide): cue/bottom are its left and top,
 * then its width and height; wide shows the video (the black overlay goes away).
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

public final class BoxTask implements Runnable {
    public final NativeVideoBridge bridge;
    public final double cue;
    public final double bottom;
    public final double width;
    public final double height;
    public final boolean wide;

    public BoxTask(NativeVideoBridge bridge, double cue, double bottom, double width, double height, boolean wide) {
        this.bridge = bridge;
        this.cue = cue;
        this.bottom = bottom;
        this.width = width;
        this.height = height;
        this.wide = wide;
    }

    @Override
    public final void run() {
        NativeVideo video = bridge.video;
        video.videoX = cue;
        video.videoY = bottom;
        video.videoWidth = width;
        video.videoHeight = height;
        video.hidden = wide;
        video.layoutSurface();
    }
}
