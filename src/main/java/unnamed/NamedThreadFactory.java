/*
 * Makes daemon threads named meetube-<n>, so the pools built on it never keep the process alive.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public static final AtomicInteger count = new AtomicInteger();
    public final byte kind;

    public NamedThreadFactory(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "meetube-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
