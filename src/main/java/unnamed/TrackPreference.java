/*
 * The track one kind (video or audio) should play: preferredId is the chosen track's id (the
 * StreamRepresentation's streamId as a string), timeUs the media time the choice applies from (-1
 * at once), and selectedIds the ids the selector kept at its last selection.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class TrackPreference {
    public volatile String preferredId = "";
    public volatile long timeUs = -1L;
    public volatile List<String> selectedIds = Collections.emptyList();
}
