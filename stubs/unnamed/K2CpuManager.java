// Stand-in for the vendored asynchronous codec input enqueuer that CodecHandler type 0 drives: called members only (dead path).
package unnamed;

import android.media.MediaCodec;
import android.os.ConditionVariable;

import java.util.concurrent.atomic.AtomicReference;

public class K2CpuManager {
    public static final Object LOCK = new Object();

    public final AtomicReference pendingException = new AtomicReference();
    public MediaCodec codec;
    public Releaser releaser = new Releaser();

    public static void recycle(PausableBuffer buffer) {
    }

    public static class Releaser {
        public final ConditionVariable condition = new ConditionVariable();

        public void release() {
            condition.open();
        }
    }
}
