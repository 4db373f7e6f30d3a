// Stand-in for Kotlin's MatchGroup, built by the vendored MatchResultList (dead path).
package unnamed;

public final class MatchGroup {
    public final String value;
    public final Range range;

    public MatchGroup(String value, Range range) {
        this.value = value;
        this.range = range;
    }
}
