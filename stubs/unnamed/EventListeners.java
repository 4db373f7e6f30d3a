// Stand-in for the engine player's listener set (media3 ListenerSet): called members only (dead path).
package unnamed;

public class EventListeners {
    public void send(int eventFlag, Object event) {
    }
}
