// Stand-in for Guava's multimap wrapped list, extended by the vendored RandomAccessList: reads go to the delegate (dead path).
package unnamed;

import java.util.AbstractList;
import java.util.List;

public class WrappedList extends AbstractList {
    public final Owner owner;
    public final Object key;
    public final List delegate;
    public final WrappedList ancestor;

    public WrappedList(Owner owner, Object key, List delegate, WrappedList ancestor) {
        this.owner = owner;
        this.key = key;
        this.delegate = delegate;
        this.ancestor = ancestor;
    }

    @Override
    public Object get(int index) {
        return delegate.get(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
