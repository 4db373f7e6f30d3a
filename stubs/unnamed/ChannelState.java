// Stand-in for the engine's sample-queue channel of a Session: called members only (dead path).
package unnamed;

public class ChannelState {
    public Resource resource;
    public Object token;
    public Object lease;

    public void shutdown(boolean discard) {
    }
}
