// Stand-in for the vendored task scheduler behind TypedHolder kind 7 and ConstantHolder (dead path).
package unnamed;

public class Scheduler {
    public final Object queue;

    public Scheduler(TaskQueue queue) {
        this.queue = queue;
    }

    public Scheduler(int count) {
        this.queue = null;
    }
}
