// Stand-in for Guava's ImmutableMap as the vendored ImmutableMapEntrySet reads it: called members only (dead path).
package unnamed;

public abstract class ImmutableMap {
    public abstract Object get(Object key);
}
