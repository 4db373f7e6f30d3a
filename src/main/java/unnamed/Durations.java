/*
 * Static helpers merged under one name: fixed-size and read-only list copies.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Durations {

    /** A client timeout in ms, range-checked. */
    public static int checkDuration(long ms) {
        if (ms < 0L) throw new IllegalArgumentException("timeout < 0");
        if (ms > Integer.MAX_VALUE) throw new IllegalArgumentException("timeout too large");
        return (int) ms;
    }

    public static List asList(Object... items) {
        return Arrays.asList(items);
    }

    public static List toImmutableList(List list) {
        return Collections.unmodifiableList(new ArrayList(list));
    }
}
