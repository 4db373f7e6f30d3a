/*
 * The byte layout of one format's segments: absolute offsets and sizes, as SabrDataSource
 * searches them.
 */
package unnamed;

public class SegmentTable {
    public final long[] offsets;
    public final int[] sizes;

    public SegmentTable(long[] offsets, int[] sizes) {
        this.offsets = offsets;
        this.sizes = sizes;
    }
}
