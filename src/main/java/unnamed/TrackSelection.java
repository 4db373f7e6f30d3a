/*
 * A track selection the app's selector returns for one renderer; media3 plays it as it is.
 */
package unnamed;

import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

public interface TrackSelection extends ExoTrackSelection {
}
