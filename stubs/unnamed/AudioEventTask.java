// Stand-in for the engine's audio-sink event Runnable (audio track initialised): called members only (dead path).
package unnamed;

public class AudioEventTask implements Runnable {
    public final RendererEventDispatcher dispatcher;
    public final AudioTrackConfig config;
    public final byte kind;

    public AudioEventTask(RendererEventDispatcher dispatcher, AudioTrackConfig config, byte kind) {
        this.dispatcher = dispatcher;
        this.config = config;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
