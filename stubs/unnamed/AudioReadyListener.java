// Stand-in for the engine's listener told when the shared AudioManager is ready: called members only (dead path).
package unnamed;

public interface AudioReadyListener {
    void onAudioManagerReady();
}
