// Stand-in for the vendored timestamped entry kept by TypedHolder kind 5: called members only (dead path).
package unnamed;

public class CacheEntry {
    public long[] timestamps = new long[0];
}
