// Stand-in for OkHttp's task queue a Task belongs to (TaskQueue): type only (dead path).
package unnamed;

public class Job {
}
