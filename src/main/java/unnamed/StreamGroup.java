/*
 * One adaptation set of the manifest: its id, track type (2 video, 1 audio) and tracks.
 */
package unnamed;

import androidx.media3.exoplayer.dash.manifest.AdaptationSet;

import java.util.ArrayList;
import java.util.Collections;

public final class StreamGroup extends AdaptationSet {
    public StreamGroup(long id, int trackType, ArrayList tracks) {
        super(id, trackType, tracks, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
    }
}
