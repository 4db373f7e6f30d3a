/*
 * The settings NativeVideo gives the player before it is built, read by build() into media3's
 * ExoPlayer.Builder. tunneling is the builder switch the app turns off: lazy preparation of the
 * playlist's sources (the app plays one source at a time).
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.RenderersFactory;

public final class PlayerBuilder {
    public final Context context;
    public final RenderersFactory renderersFactory;
    public boolean built;
    public ValueHolder selectorSupplier;
    public ValueHolder loadControlSupplier;
    public Looper looper;
    public boolean tunneling = true;

    public PlayerBuilder(Context context, RenderersFactory renderersFactory) {
        this.context = context;
        this.renderersFactory = renderersFactory;
    }

    public final ExoPlayer build() {
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context, renderersFactory);
        if (selectorSupplier != null) {
            builder.setTrackSelector((androidx.media3.exoplayer.trackselection.TrackSelector) selectorSupplier.get());
        }
        if (loadControlSupplier != null) {
            builder.setLoadControl((LoadControl) loadControlSupplier.get());
        }
        if (looper != null) {
            builder.setLooper(looper);
        }
        builder.setUseLazyPreparation(tunneling);
        return builder.build();
    }
}
