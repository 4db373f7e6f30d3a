// Stand-in for OkHttp's task (Task) run by DispatchTask2: called members only (dead path).
package unnamed;

public class Task {
    public String name;
    public Job job;

    public long runOnce() {
        return -1L;
    }
}
