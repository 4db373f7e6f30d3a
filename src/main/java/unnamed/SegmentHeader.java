/*
 * The media header of a SABR answer (part 20). Field numbers come from SabrFields.
 */
package unnamed;

public final class SegmentHeader extends SabrSegment {
    /** Ties the header to its media parts (21, 22), whose first byte is this id. */
    public final int headerId;
    /** The itag. */
    public final int formatId;
    public final boolean hasInit;
    /** Media byte count; 0 when unknown. */
    public final long length;
    /** One-based; the init carries none. */
    public final int segmentNumber;

    public SegmentHeader(byte[] payload) {
        this(new ProtoReader(payload));
    }

    private SegmentHeader(ProtoReader reader) {
        super((int) reader.readVarint(SabrFields.HEADER_SEGMENT), reader.readVarint(SabrFields.HEADER_LENGTH));
        this.headerId = (int) reader.readVarint(SabrFields.HEADER_ID);
        this.formatId = (int) reader.readVarint(SabrFields.HEADER_ITAG);
        this.hasInit = reader.readVarint(SabrFields.HEADER_INIT) != 0L;
        this.length = this.size;
        this.segmentNumber = this.sequence;
    }
}
