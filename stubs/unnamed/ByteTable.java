// Stand-in for Okio's ByteString companion, read once by the vendored Base642 (dead path).
package unnamed;

public final class ByteTable {
    public static final ByteTable EMPTY = new ByteTable();
}
