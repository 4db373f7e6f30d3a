// Stand-in for Guava's entry-set list view, built by the vendored ImmutableMapEntrySet (dead path).
package unnamed;

import java.util.Arrays;

public final class ImmutableMapEntryList extends ImmutableList {
    public ImmutableMapEntryList(ImmutableMapEntrySet set) {
        super(Arrays.copyOf(set.entries, set.entryCount));
    }
}
