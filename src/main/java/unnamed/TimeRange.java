/*
 * A mutable start and end pair; the empty constructor sets both to Long.MIN_VALUE + 1.
 */
package unnamed;

public final class TimeRange {
    public long endUs;
    public long startUs;

    public TimeRange() {
        this.startUs = -9223372036854775807L;
        this.endUs = -9223372036854775807L;
    }

    public TimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
