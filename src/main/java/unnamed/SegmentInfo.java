/*
 * What one reader has taken: its format, the time span in ms and the one-based first and last
 * segment numbers, both included.
 */
package unnamed;

public final class SegmentInfo {
    public final RequestContext format;
    public final long startMs;
    public final long durationMs;
    public final int firstSegment;
    public final int lastSegment;

    public SegmentInfo(RequestContext format, long startMs, long durationMs, int firstSegment, int lastSegment) {
        this.format = format;
        this.startMs = startMs;
        this.durationMs = durationMs;
        this.firstSegment = firstSegment;
        this.lastSegment = lastSegment;
    }
}
