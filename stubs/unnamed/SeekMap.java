// Stand-in for the vendored single-segment index contract (TypedHolder's segment-index role): called members only (dead path).
package unnamed;

public interface SeekMap {
    long adjustPosition(long position, long duration);

    long getCurrentPosition(long index);

    long getDuration(long index, long periodDuration);

    Segment getSegment(long index);

    long getCachedDuration();

    long skipTo(long position, long duration);

    long getMinimumDelay(long position);

    long getTimeUs(long position, long duration);

    boolean isReady();
}
