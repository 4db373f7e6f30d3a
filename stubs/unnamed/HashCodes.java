// Stand-in for the hash step R8 merged out of the vendored metadata frames: called members only (dead path).
package unnamed;

public final class HashCodes {

    public static int accumulate(int seed, int multiplier, Object value) {
        return (seed + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
