// Stand-in for the vendored media3 Util's sorted-array search: called members only (dead path).
package unnamed;

public final class Util {

    /** The largest index whose value is below value, or -1. */
    public static int binarySearch(int value, int[] sorted) {
        int index = sorted.length - 1;
        while (index >= 0 && sorted[index] >= value) {
            index--;
        }
        return index;
    }
}
