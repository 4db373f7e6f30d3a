// Stand-in for Guava's Ordering as the vendored ReverseComparator extends it: called members only (dead path).
package unnamed;

import java.util.Comparator;

public abstract class ComparatorBase implements Comparator {
    public ComparatorBase(int unused) {
    }

    public ComparatorBase reverse() {
        return new ReverseComparator(this);
    }
}
