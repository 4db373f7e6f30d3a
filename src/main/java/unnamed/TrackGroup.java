/*
 * One track group as the selector reads it: a is the track count and d the tracks' formats, over
 * media3's TrackGroup.
 */
package unnamed;

import androidx.media3.common.Format;

public final class TrackGroup {
    public final androidx.media3.common.TrackGroup group;
    public final int a;
    public final Format[] d;

    public TrackGroup(androidx.media3.common.TrackGroup group) {
        this.group = group;
        a = group.length;
        d = new Format[a];
        for (int i = 0; i < a; i++) {
            d[i] = group.getFormat(i);
        }
    }
}
