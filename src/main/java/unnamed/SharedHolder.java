/*
 * The plain array-backed ImmutableList (Guava's RegularImmutableList role); EMPTY holds nothing.
 */
package unnamed;

public class SharedHolder extends ImmutableList {
    public static final SharedHolder EMPTY = new SharedHolder(new Object[0]);

    public SharedHolder(Object[] items) {
        super(items);
    }
}
