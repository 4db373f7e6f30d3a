// Stand-in for the base of the vendored IndexedSource, which keeps an index (dead path).
package unnamed;

public class IndexedBase {
    public final int index;

    public IndexedBase(int index) {
        this.index = index;
    }
}
