/*
 * Immutable value pairing a label with a start and an end, both longs.
 */
package unnamed;

public final class LabeledSpan {
    public final String label;
    public final long start;
    public final long end;

    public LabeledSpan(long start, long end, String label) {
        this.label = label;
        this.start = start;
        this.end = end;
    }
}
