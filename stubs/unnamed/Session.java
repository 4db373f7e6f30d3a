// Stand-in for the engine's sample-stream session that DispatchTask2 kind 0 tears down, and the DRM session TypedHolder acquires: called members only (dead path).
package unnamed;

public class Session {
    public ChannelState primaryChannel;
    public ChannelState[] channels = new ChannelState[0];
    public Pool pool;
    public Registry registry;

    public void acquire() {
    }

    public static class Pool {
        public Bucket[] buckets = new Bucket[0];
    }
}
