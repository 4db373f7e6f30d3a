// Stand-in for the engine player's playlist entry: called members only (dead path).
package unnamed;

public class PlaylistEntry {
    public MediaTimeline timeline;
}
