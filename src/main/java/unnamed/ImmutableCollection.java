/*
 * Read-only collection base (Guava's ImmutableCollection role). Subclasses give iterator and size;
 * the list view, array copy and partial-view flag have defaults here.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Arrays;

public abstract class ImmutableCollection extends AbstractCollection {

    public static ImmutableList of(Object... items) {
        return ImmutableList.copyOf(Arrays.asList(items));
    }

    public ImmutableList asList() {
        return createAsList();
    }

    public ImmutableList createAsList() {
        return ImmutableList.copyOf(this);
    }

    /** Copies the elements into dst from offset on and returns the next free offset. */
    public int copyInto(int offset, Object[] dst) {
        for (Object item : this) {
            dst[offset++] = item;
        }
        return offset;
    }

    public boolean isPartialView() {
        return false;
    }

    public UnmodifiableIterator unmodifiableIterator() {
        return asList().listIterator(0);
    }
}
