/*
 * Pairs a byte array with a sorted array of times in microseconds, and finds by binary search the
 * entry that covers a given time.
 */
package unnamed;

/** Bytes with a sorted table of times. */
public final class SeekTable {
    public final byte[] bytes;
    public final long[] timesUs;

    public SeekTable(byte[] bytes, long[] timesUs) {
        this.bytes = bytes;
        this.timesUs = timesUs;
    }

    /** The last index, below the final entry, whose time is at or before the given time. */
    public final int floorIndex(long timeUs) {
        int low = 0;
        int high = timesUs.length - 2;
        while (low < high) {
            // mid rounds up so that low always advances; with times {0,10,20,30} and 25, high
            // starts at 2 and the result is 2, and a time below 0 gives 0.
            int mid = (low + high + 1) >>> 1;
            if (timesUs[mid] <= timeUs) low = mid;
            else high = mid - 1;
        }
        return low;
    }
}
