/*
 * Base of the index ranges: keeps the initialization range they start from.
 */
package unnamed;

public abstract class TimeRangeBase {
    public final RangeSource source;

    public TimeRangeBase(RangeSource source) {
        this.source = source;
    }
}
