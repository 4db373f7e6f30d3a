/*
 * Argument checks and failures.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.List;

public final class Lists {
    private Lists() {
    }

    public static void validate(List list, String message) {
        throw new IllegalArgumentException(message + list);
    }

    /** Ends a read whose answer was let go. */
    public static void failWith(String message) throws InterruptedIOException {
        throw new InterruptedIOException(message);
    }
}
