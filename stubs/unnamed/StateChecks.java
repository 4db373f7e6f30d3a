// Stand-in for the engine's assertion helper as DispatchTask names it: called members only (dead path).
package unnamed;

public class StateChecks {
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
