// Stand-in for the vendored audio renderer that TypedHolder.onAudioSinkError reports to: called members only (dead path).
package unnamed;

public class AudioRendererHost {
    public EventDispatcher eventDispatcher;
}
