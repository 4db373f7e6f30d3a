/*
 * For each video or audio renderer that has track groups, builds a FixedTrackSelection over the
 * first group, keeping the tracks that pass the support check or match the preferred id. The
 * chosen ids are written back into the matching preference, video using videoPreference and audio
 * using audioPreference.
 */
package unnamed;

import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.RendererConfiguration;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import java.util.Arrays;

public final class RendererTrackSelector extends MappingTrackSelector {
    
    public final TrackPreference videoPreference = new TrackPreference();
    public final TrackPreference audioPreference = new TrackPreference();

    /** Asks the player to select tracks again, after a preference changed. */
    public final void reselect() {
        invalidate();
    }
    
    @Override
    protected final Pair<RendererConfiguration[], ExoTrackSelection[]> selectTracks(MappedTrackInfo mappedTrackInfo, int[][][] formatSupport, int[] adaptiveSupport, MediaSource.MediaPeriodId periodId, Timeline timeline) {
        int rendererCount = mappedTrackInfo.getRendererCount();
        RendererConfiguration[] configurations = new RendererConfiguration[rendererCount];
        ExoTrackSelection[] selections = new ExoTrackSelection[rendererCount];
        for (int i = 0; i < rendererCount; i++) {
            // Renderers without track groups, and those of any other type, keep null in both
            // returned arrays.
            if (mappedTrackInfo.getTrackGroups(i).length != 0 && (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO || mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO)) {
                final TrackPreference preference = mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO ? videoPreference : audioPreference;
                final TrackGroup group = mappedTrackInfo.getTrackGroups(i).get(0);
                final int[] supportExact = formatSupport[i][0];
                int count = 0;
                int[] trackIndices = new int[group.length];
                for (int j = 0; j < group.length; j++) {
                    // Keep fully supported tracks and the preferred one
                    if (RendererCapabilities.getFormatSupport(supportExact[j]) == C.FORMAT_HANDLED || preference.preferredId.equals(group.getFormat(j).id)) {
                        trackIndices[count] = j;
                        count++;
                    }
                }
                // When no track qualifies, index 0 is used, so a selection is never empty: if only
                // track 2 passes, the result is [2], and if none pass, it is [0].
                if (count == 0) trackIndices[count++] = 0;
                trackIndices = Arrays.copyOf(trackIndices, count);
                final String[] ids = new String[trackIndices.length];
                for (int j = 0; j < trackIndices.length; j++) {
                    ids[j] = group.getFormat(trackIndices[j]).id;
                }
                // Replaced on every call, and the same preference object is handed to the
                // selection.
                preference.selectedIds = Arrays.asList(ids);
                selections[i] = new FixedTrackSelection(group, trackIndices, preference);
                configurations[i] = RendererConfiguration.DEFAULT;
            }
        }
        return Pair.create(configurations, selections);
    }
    
}
