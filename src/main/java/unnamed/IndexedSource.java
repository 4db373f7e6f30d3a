/*
 * Pairs a DataBuffer with the index kept by IndexedBase.
 */
package unnamed;

public final class IndexedSource extends IndexedBase {
    public final DataBuffer source;

    public IndexedSource(int index, DataBuffer source) {
        super(index);
        this.source = source;
    }
}
