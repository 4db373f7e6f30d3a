/*
 * Result holding a read-only view of the given track list and a removed-tracks list that is always
 * empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ParsedTracks {
    public final List tracks;
    public final List removedTracks;

    public ParsedTracks(ArrayList list) {
        List list2 = Collections.EMPTY_LIST;
        tracks = Collections.unmodifiableList(list);
        removedTracks = Collections.unmodifiableList(list2);
    }
}
