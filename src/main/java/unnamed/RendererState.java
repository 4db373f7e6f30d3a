/*
 * Keeps parallel per-renderer arrays of support entries and track selections, indexed alike,
 * together with track groups and an info object.
 */
package unnamed;

import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

import java.util.Objects;

public final class RendererState {
    public final RendererConfiguration[] renderers;
    public final ExoTrackSelection[] streams;
    public final TrackGroupArray trackGroups;
    public final int rendererCount;
    public final Object info;

    public RendererState(RendererConfiguration[] renderers, ExoTrackSelection[] streams, TrackGroupArray trackGroups, Object info) {
        // Equal lengths ensure that index i refers to the same renderer in both arrays.
        Logs.checkArgument(renderers.length == streams.length);
        this.renderers = renderers;
        // Only streams is cloned, so later writes to the caller's renderers array still show up
        // here.
        this.streams = streams.clone();
        this.trackGroups = trackGroups;
        this.info = info;
        rendererCount = renderers.length;
    }

    public final boolean equalsAt(RendererState state, int i) {
        // Compares slot i only; a null state gives false, and null entries match nulls.
        return state != null && Objects.equals(this.renderers[i], state.renderers[i]) && Objects.equals(this.streams[i], state.streams[i]);
    }

    public final boolean hasRenderer(int i) {
        return this.renderers[i] != null;
    }
}
