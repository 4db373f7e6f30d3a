// Stand-in for the engine's event-dispatcher context (window index and period id) ForwardingAcceptor reads: called members only (dead path).
package unnamed;

public class Context2 {
    public int key;
    public Object value;
}
