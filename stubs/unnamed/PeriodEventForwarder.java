// Stand-in for the engine's per-period event forwarder whose owner holds the listener: called members only (dead path).
package unnamed;

public class PeriodEventForwarder {
    public PeriodEventForwarder owner;
    public PeriodEventListener listener;
}
