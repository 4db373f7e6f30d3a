/*
 * An ImmutableCollection holding exactly one non-null element, answering size, contains, copying,
 * iteration and string form straight from that element.
 */
package unnamed;

import java.util.Iterator;

@SuppressWarnings("serial")
public final class SingletonList extends ImmutableCollection {

  public final transient Object element;

  public SingletonList(Object item) {
    // Rejects null.
    item.getClass();
    this.element = item;
  }

  @Override
  public ImmutableList asList() {
    return ImmutableList.of(element);
  }

  @Override
  public int copyInto(int offset, Object[] dst) {
    // Fills one slot and returns the next free offset, so offset 3 returns 4.
    dst[offset] = element;
    return offset + 1;
  }

  @Override
  public boolean contains(Object target) {
    // contains(null) is false because the stored element is never null.
    return element.equals(target);
  }

  @Override
  public boolean isPartialView() {
    return false;
  }

  @Override
  public int hashCode() {
    // The hash equals the element's own hash.
    return element.hashCode();
  }

  @Override
  public Iterator iterator() {
    return unmodifiableIterator();
  }

  @Override
  public UnmodifiableIterator unmodifiableIterator() {
    return new SingletonIterator(element);
  }

  @Override
  public int size() {
    return 1;
  }

  @Override
  public String toString() {
    // An element printing as x gives "[x]".
    return '[' + element.toString() + ']';
  }
}
