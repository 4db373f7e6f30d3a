// Stand-in for Guava's one-element ImmutableList under IndexedReader's name for it (dead path).
package unnamed;

public final class FrozenList extends ImmutableList {
    public FrozenList(Object[] items) {
        super(items);
    }

    public static FrozenList of(Object item) {
        return new FrozenList(new Object[]{item});
    }
}
