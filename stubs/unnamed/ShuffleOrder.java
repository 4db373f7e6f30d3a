// Stand-in for the vendored media3 ShuffleOrder of a playlist: called members only (dead path).
package unnamed;

public final class ShuffleOrder {
    /** Child indices in shuffled order. */
    public int[] order;
    /** The place of each child in order. */
    public int[] positions;
}
