/*
 * A mutable start and end pair; the empty constructor sets both to C.TIME_UNSET.
 */
package unnamed;

import androidx.media3.common.C;

public final class TimeRange {
    public long endUs;
    public long startUs;

    public TimeRange() {
        this.startUs = C.TIME_UNSET;
        this.endUs = C.TIME_UNSET;
    }

    public TimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
