/*
 * A renderer's configuration in a selection result; DEFAULT is media3's default configuration.
 */
package unnamed;

import androidx.media3.exoplayer.RendererConfiguration;

public final class RendererSupport {
    public static final RendererSupport DEFAULT = new RendererSupport(RendererConfiguration.DEFAULT);
    public final RendererConfiguration configuration;

    public RendererSupport(RendererConfiguration configuration) {
        this.configuration = configuration;
    }
}
