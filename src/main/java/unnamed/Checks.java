/*
 * State checks shared across the tree.
 */
package unnamed;

public final class Checks {

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** Returns value unchanged. */
    public static int check(int value) {
        return value;
    }
}
