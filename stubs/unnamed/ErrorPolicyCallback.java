// Stand-in for the engine's audio-sink listener that DispatchTask kind 3 takes, with its owning renderer: called members only (dead path).
package unnamed;

public class ErrorPolicyCallback {
    public Object owner;
}
