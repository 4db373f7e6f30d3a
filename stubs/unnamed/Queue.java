// Stand-in for OkHttp's route planner as TypedHolder's vendored connect loop reads it: called members only (dead path).
package unnamed;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

public class Queue {
    public Call call;
    public final Deque deferredPlans = new ArrayDeque();

    public ConnectPlan plan() throws IOException {
        throw new IOException("no route");
    }

    public boolean hasNext(Object failedConnection) {
        return false;
    }
}
