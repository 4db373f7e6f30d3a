/*
 * Comparator that orders objects opposite to the one it wraps by calling that comparator with its
 * arguments swapped. Reversing it again returns the wrapped comparator itself rather than adding
 * another wrapper.
 */
package unnamed;

import com.google.common.collect.Ordering;

import java.io.Serializable;

public final class ReverseComparator extends Ordering implements Serializable {
    public final Ordering original;

    public ReverseComparator(Ordering comparator) {
        super();
        this.original = comparator;
    }

    @Override
    public final Ordering reverse() {
        return this.original;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Swapping the arguments, rather than negating the result, avoids Integer.MIN_VALUE, whose
        // negation is itself.
        return original.compare(b, a);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (!(object instanceof ReverseComparator)) {
            return false;
        } else {
            ReverseComparator other = (ReverseComparator) object;
            return this.original.equals(other.original);
        }
    }

    @Override
    public final int hashCode() {
        // Negated so that a reversed comparator hashes apart from the one it wraps, while
        // reversals of equal comparators still hash alike.
        return -this.original.hashCode();
    }

    @Override
    public final String toString() {
        return this.original + ".reverse()";
    }
}
