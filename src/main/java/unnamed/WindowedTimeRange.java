/*
 * Time range over a RangeSource that adds two long values, stored as given and never changed.
 */
package unnamed;

public final class WindowedTimeRange extends TimeRangeBase {
    public final long value1;
    public final long value2;

    public WindowedTimeRange(RangeSource source, long value1, long value2) {
        super(source);
        this.value1 = value1;
        this.value2 = value2;
    }
}
