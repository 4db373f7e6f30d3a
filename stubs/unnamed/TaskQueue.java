// Stand-in for OkHttp's task queue (vendored internals of TypedHolder kind 7 and DispatchTask2): called members only (dead path).
package unnamed;

public class TaskQueue {
    public static final TaskQueue instance = new TaskQueue();
    public final java.util.logging.Logger logger = java.util.logging.Logger.getLogger(TaskQueue.class.getName());
    public int runCount;

    public Task nextTask() {
        return null;
    }

    public void afterRun(Task task, long delayNanos, boolean completedNormally) {
    }
}
