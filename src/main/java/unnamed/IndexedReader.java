/*
 * Pairs a GroupSource, wrapped in a FrozenList, with an array of sample indices. Every branch of
 * the byte switch does the same work, so each value gives the same result, and the indices array
 * is stored as passed, not copied.
 */
package unnamed;

public final class IndexedReader {
    public final int[] sampleIndices;
    public final FrozenList reader;

    public IndexedReader(GroupSource reader, int[] sampleIndices, byte b) {
        switch (b) {
            case 1:
                this.reader = FrozenList.of(reader);
                this.sampleIndices = sampleIndices;
                break;
            case 2:
                this.reader = FrozenList.of(reader);
                this.sampleIndices = sampleIndices;
                break;
            default:
                this.reader = FrozenList.of(reader);
                this.sampleIndices = sampleIndices;
                break;
        }
    }
}
