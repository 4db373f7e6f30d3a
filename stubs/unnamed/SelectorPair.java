// Stand-in for the engine's per-looper value pair behind the audio session id: called members only (dead path).
package unnamed;

public class SelectorPair {
    public Object primaryHandler;
    public Object secondaryHandler;
    public Object primaryValue;
    public Object secondaryValue;
}
