// Stand-in for the engine player's internal component listener: called members only (dead path).
package unnamed;

public class PlayerComponentListener {
    public PlaybackController player;
}
