/*
 * Per-renderer view of media3's MappedTrackInfo: the renderer count, each renderer's track groups
 * and its track type (2 video, 1 audio).
 */
package unnamed;

import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

public final class RendererInfo {
    public final int rendererCount;
    public final TrackGroupArray[] trackGroups;
    public final int[] rendererTypes;

    public RendererInfo(MappingTrackSelector.MappedTrackInfo info) {
        rendererCount = info.getRendererCount();
        trackGroups = new TrackGroupArray[rendererCount];
        rendererTypes = new int[rendererCount];
        for (int i = 0; i < rendererCount; i++) {
            trackGroups[i] = new TrackGroupArray(info.getTrackGroups(i));
            rendererTypes[i] = info.getRendererType(i);
        }
    }
}
