/*
 * Holds an ImmutableCollection taken from a TypedHolder's value; DEFAULT is built at class load
 * from a holder containing 2, 1, 5.
 */
package unnamed;

import java.util.Objects;

public final class ItemHolder {

  public static final ItemHolder DEFAULT;

  static {
    TypedHolder builder = new TypedHolder((byte) 24, (byte) 0);
    builder.value = ImmutableCollection.of(2, 1, 5);
    DEFAULT = new ItemHolder(builder);
  }

  public final ImmutableCollection items;

  public ItemHolder(TypedHolder typedHolder) {
    // Throws ClassCastException if the holder's value is not an ImmutableCollection.
    this.items = (ImmutableCollection) typedHolder.value;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ItemHolder && items.equals(((ItemHolder) obj).items);
  }

  @Override
  public int hashCode() {
    // Every other hashed value is constant, so only items varies the hash, as equals requires.
    return Objects.hash(items, null, null, true, true, true, true );
  }
}
