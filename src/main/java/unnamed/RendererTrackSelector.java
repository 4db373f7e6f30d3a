/*
 * For each renderer of type 2 or 1 that has track groups, builds a FixedTrackSelection over the
 * first group, keeping the tracks that pass the support check or match the preferred id. The
 * chosen ids are written back into the matching preference, with type 2 using videoPreference and
 * type 1 using audioPreference.
 */
package unnamed;

import android.util.Pair;

import java.util.Arrays;

public final class RendererTrackSelector extends TrackSelector {
    
    public final TrackPreference videoPreference = new TrackPreference();
    public final TrackPreference audioPreference = new TrackPreference();
    
    @Override
    public final Pair<RendererSupport[], TrackSelection[]> c(RendererInfo rendererInfo, int[][][] formatSupport, int[] adaptiveSupport, BandwidthMeter bandwidthMeter, PlaybackClock clock) {
        int rendererCount = rendererInfo.rendererCount;
        RendererSupport[] remoteService = new RendererSupport[rendererCount];
        TrackSelection[] remoteServices = new TrackSelection[rendererCount];
        for (int i = 0; i < rendererCount; i++) {
            // Renderers without track groups, and those of any other type, keep null in both
            // returned arrays.
            if (rendererInfo.trackGroups[i].length != 0 && (rendererInfo.rendererTypes[i] == 2 || rendererInfo.rendererTypes[i] == 1)) {
                final TrackPreference preference = rendererInfo.rendererTypes[i] == 2 ? videoPreference : audioPreference;
                final TrackGroup group = rendererInfo.trackGroups[i].get(0);
                final int[] supportExact = formatSupport[i][0];
                int count = 0;
                int[] trackIndices = new int[group.a];
                for (int j = 0; j < group.a; j++) {
                    // Keep fully supported tracks and the preferred one
                    if ((supportExact[j] & 7) == 4 || preference.preferredId.equals(group.d[j].id)) {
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
                    ids[j] = group.d[trackIndices[j]].id;
                }
                // Replaced on every call, and the same preference object is handed to the
                // selection.
                preference.selectedIds = Arrays.asList(ids);
                remoteServices[i] = new FixedTrackSelection(group, trackIndices, preference);
                remoteService[i] = RendererSupport.DEFAULT;
            }
        }
        return Pair.create(remoteService, remoteServices);
    }
    
}
