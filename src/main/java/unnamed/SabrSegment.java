/*
 * A segment as SabrDataSource sees it: its one-based sequence number and its byte size (0 when
 * the server did not tell it).
 */
package unnamed;

public class SabrSegment {
    public final int sequence;
    public final long size;

    public SabrSegment(int sequence, long size) {
        this.sequence = sequence;
        this.size = size;
    }
}
