// Stand-in for the engine player's playlist timeline as DispatchTask kind 6 names it: called members only (dead path).
package unnamed;

public class PlaylistTimeline extends MediaTimeline {
    public MediaTimeline[] childTimelines;
}
