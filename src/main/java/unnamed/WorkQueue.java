/*
 * The executor a client's calls run on (the OkHttp dispatcher's).
 */
package unnamed;

import java.util.concurrent.Executor;

public final class WorkQueue {
    public final Executor executor;

    public WorkQueue(Executor executor) {
        this.executor = executor;
    }

    /** The three trailing arguments are a Kotlin default-argument call's and are not used. */
    public static void enqueue(WorkQueue queue, CallTask task, Object unused1, Object unused2, int mask) {
        queue.executor.execute(task);
    }
}
