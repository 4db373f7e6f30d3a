/*
 * Read-only list backed by an array that no one else holds (Guava's ImmutableList role). copyOf
 * takes a snapshot, so later changes to the source do not show.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public class ImmutableList extends ImmutableCollection {
    public static final ImmutableListIterator EMPTY_ITERATOR = new ImmutableList(new Object[0]).listIterator(0);

    private final Object[] items;

    public ImmutableList(Object[] items) {
        this.items = items;
    }

    public static ImmutableList of(Object item) {
        return new SharedHolder(new Object[]{item});
    }

    public static SharedHolder singleton(Object item) {
        return new SharedHolder(new Object[]{item});
    }

    public static ImmutableList copyOf(Collection collection) {
        return new SharedHolder(collection.toArray());
    }

    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public Iterator iterator() {
        return listIterator(0);
    }

    public ImmutableListIterator listIterator(int index) {
        return new ImmutableListIterator(this, index);
    }

    @Override
    public ImmutableList asList() {
        return this;
    }

    @Override
    public UnmodifiableIterator unmodifiableIterator() {
        return listIterator(0);
    }
}
