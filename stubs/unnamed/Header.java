// Stand-in for the vendored media3 MetadataInputBuffer's timing: called members only (dead path).
package unnamed;

public final class Header {
    public long offset;
    public long baseTime;
}
