// Stand-in for the engine's playback-info snapshot: called members only (dead path).
package unnamed;

public class PlaybackState {
    public MediaTimeline timeline;
    public PeriodId periodId;
    public long requestedContentPositionUs;
    public long positionUs;
}
