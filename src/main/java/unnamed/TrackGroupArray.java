/*
 * The track groups mapped to one renderer, over media3's TrackGroupArray.
 */
package unnamed;

public final class TrackGroupArray {
    public final androidx.media3.exoplayer.source.TrackGroupArray groups;
    public final int length;

    public TrackGroupArray(androidx.media3.exoplayer.source.TrackGroupArray groups) {
        this.groups = groups;
        length = groups.length;
    }

    public final TrackGroup get(int index) {
        return new TrackGroup(groups.get(index));
    }
}
