// Stand-in for the vendored engine's player internals read by DispatchTask kind 6 (the live player is media3's ExoPlayer): called members only (dead path).
package unnamed;

public class PlaybackController {
    public int pending;
    public int deferred;
    public boolean hasDeferred;
    public PlaybackState playbackInfo;
    public int windowIndex;
    public long windowPosition;
    public final java.util.ArrayList playlist = new java.util.ArrayList();
    public final PeriodInfo period = new PeriodInfo();
    public EventListeners listeners;
    public AnalyticsDispatcher dispatcher;

    public void applyPlayback(PlaybackState playbackInfo, int timelineChangeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPositionUs, int seekIndex) {
    }
}
