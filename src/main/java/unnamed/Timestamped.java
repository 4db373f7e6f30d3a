/*
 * Pairs a list with a time in microseconds and orders instances by that time alone.
 */
package unnamed;

import androidx.media3.common.C;

import java.util.ArrayList;

public final class Timestamped implements Comparable {
    public final ArrayList buffer;
    public long timeUs;

    public Timestamped() {
        super();
        // Starts at Long.MIN_VALUE + 1, so an instance whose time is never set sorts before any
        // real time.
        this.timeUs = C.TIME_UNSET;
        this.buffer = new ArrayList();
    }

    @Override
    public final int compareTo(Object other) {
        return Long.compare(this.timeUs, ((Timestamped) other).timeUs);
    }
}
