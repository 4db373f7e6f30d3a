/*
 * Places the video surface again whenever the video container is laid out (size, fullscreen or
 * picture-in-picture changes).
 */
package unnamed;

import android.view.View;

import io.yash.meetube.tv.NativeVideo;

public final class ContainerLayoutListener implements View.OnLayoutChangeListener {
    public final NativeVideo video;

    public ContainerLayoutListener(NativeVideo video) {
        this.video = video;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
        video.layoutSurface();
    }
}
