// Stand-in for the vendored media3 TimestampAdjuster: called members only (dead path).
package unnamed;

public final class TimeIndex {
    public long start;

    public TimeIndex(long start) {
        this.start = start;
    }

    public long init(long time) {
        return time;
    }

    public long adjust(long time) {
        return time;
    }
}
