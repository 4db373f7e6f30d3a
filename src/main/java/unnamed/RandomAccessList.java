/*
 * Marks a WrappedList as RandomAccess, passing every constructor argument unchanged to the
 * superclass.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class RandomAccessList extends WrappedList implements RandomAccess {
    public RandomAccessList(Owner owner, Object obj, List list, WrappedList wrappedList) {
        super(owner, obj, list, wrappedList);
    }
}
