/*
 * The player's renderers: media3's defaults, built for the activity NativeVideo plays in.
 */
package unnamed;

import android.app.Activity;

import androidx.media3.exoplayer.DefaultRenderersFactory;

import io.yash.meetube.tv.NativeVideo;

public final class RendererFactory extends DefaultRenderersFactory {
    public final NativeVideo video;

    public RendererFactory(NativeVideo video, Activity activity) {
        super(activity);
        this.video = video;
    }
}
