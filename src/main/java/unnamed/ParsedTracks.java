/*
 * Result holding a read-only view of the given adaptation sets and an event-streams list that is
 * always empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ParsedTracks {
    public final List adaptationSets;
    public final List eventStreams;

    public ParsedTracks(ArrayList list) {
        adaptationSets = Collections.unmodifiableList(list);
        eventStreams = Collections.unmodifiableList(Collections.EMPTY_LIST);
    }
}
