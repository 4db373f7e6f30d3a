/*
 * Iterator whose remove is not supported (Guava's UnmodifiableIterator role).
 */
package unnamed;

import java.util.Iterator;

public abstract class UnmodifiableIterator implements Iterator {
}
