// Stand-in for the engine's audio renderer that owns an event dispatcher: called members only (dead path).
package unnamed;

public class AudioCodecRenderer {
    public RendererEventDispatcher eventDispatcher;
}
