/*
 * The engine's track selector as the app's selectors see it: media3's MappingTrackSelector maps the
 * track groups to renderers, and this base hands them to c(...) in the app's own shapes, then turns
 * its answer back into renderer configurations and track selections.
 */
package unnamed;

import android.util.Pair;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

public abstract class TrackSelector extends MappingTrackSelector {

    public abstract Pair<RendererSupport[], TrackSelection[]> c(RendererInfo rendererInfo, int[][][] formatSupport, int[] adaptiveSupport, BandwidthMeter bandwidthMeter, PlaybackClock clock);

    /** Asks the player to select tracks again, after a preference changed. */
    public final void reselect() {
        invalidate();
    }

    @Override
    protected final Pair<RendererConfiguration[], ExoTrackSelection[]> selectTracks(MappedTrackInfo mappedTrackInfo, int[][][] formatSupport, int[] adaptiveSupport, MediaSource.MediaPeriodId periodId, Timeline timeline) {
        Pair<RendererSupport[], TrackSelection[]> picked = c(new RendererInfo(mappedTrackInfo), formatSupport, adaptiveSupport, null, null);
        RendererConfiguration[] configurations = new RendererConfiguration[picked.first.length];
        for (int i = 0; i < configurations.length; i++) {
            configurations[i] = picked.first[i] == null ? null : picked.first[i].configuration;
        }
        ExoTrackSelection[] selections = new ExoTrackSelection[picked.second.length];
        System.arraycopy(picked.second, 0, selections, 0, selections.length);
        return Pair.create(configurations, selections);
    }
}
