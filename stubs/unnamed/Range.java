// Stand-in for Kotlin's IntRange as the vendored MatchResultList uses it: called members only (dead path).
package unnamed;

import java.util.Iterator;

/**
 * Unlike Kotlin's range iterator, this never throws when exhausted and overflows at
 * Integer.MAX_VALUE.
 */
public final class Range implements Iterable<Integer> {
    public final int first;
    public final int last;
    public final int step;

    public Range(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            int next = first;

            @Override
            public boolean hasNext() {
                return next <= last;
            }

            @Override
            public Integer next() {
                int value = next;
                next += step;
                return value;
            }
        };
    }
}
