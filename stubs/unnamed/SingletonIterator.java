// Stand-in for Guava's one-element iterator, used by the vendored SingletonList (dead path).
package unnamed;

public final class SingletonIterator extends UnmodifiableIterator {
    public Object element;
    public boolean done;

    public SingletonIterator(Object element) {
        this.element = element;
    }

    @Override
    public boolean hasNext() {
        return !done;
    }

    @Override
    public Object next() {
        done = true;
        return element;
    }
}
