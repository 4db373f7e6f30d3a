// Stand-in for the engine's playback-info update message: called members only (dead path).
package unnamed;

public class PlaybackInfoUpdate {
    public int operationAcks;
    public boolean positionDiscontinuity;
    public int discontinuityReason;
    public PlaybackState playbackInfo;
}
