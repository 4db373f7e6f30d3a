/*
 * Read-only collection base (Guava's ImmutableCollection role). Subclasses give iterator and size;
 * the list view, array copy and partial-view flag have defaults here, under both the readable names
 * and the short names some subclasses override.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Arrays;

public abstract class ImmutableCollection extends AbstractCollection {

    public static ImmutableList of(Object... items) {
        return ImmutableList.copyOf(Arrays.asList(items));
    }

    public ImmutableList asList() {
        return j();
    }

    public ImmutableList j() {
        return ImmutableList.copyOf(this);
    }

    public ImmutableList a() {
        return asList();
    }

    /** Copies the elements into dst from offset on and returns the next free offset. */
    public int copyInto(int offset, Object[] dst) {
        for (Object item : this) {
            dst[offset++] = item;
        }
        return offset;
    }

    public int b(int offset, Object[] dst) {
        return copyInto(offset, dst);
    }

    public boolean isPartialView() {
        return false;
    }

    public boolean f() {
        return isPartialView();
    }

    public UnmodifiableIterator unmodifiableIterator() {
        return asList().listIterator(0);
    }

    public UnmodifiableIterator k_2() {
        return unmodifiableIterator();
    }
}
