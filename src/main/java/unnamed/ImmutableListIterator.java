/*
 * Walks an ImmutableList forward from a start index.
 */
package unnamed;

/**
 * Iterates an ImmutableList by index; position is the index that the next call to next returns.
 */
public final class ImmutableListIterator extends UnmodifiableIterator {
    public final ImmutableList list;
    public int position;

    public ImmutableListIterator(ImmutableList list, int position) {
        this.list = list;
        this.position = position;
    }

    @Override
    public boolean hasNext() {
        return position < list.size();
    }

    @Override
    public Object next() {
        // Returns the element and then advances; calling it past the end indexes outside the
        // backing array, so check hasNext first.
        return list.get(position++);
    }
}
