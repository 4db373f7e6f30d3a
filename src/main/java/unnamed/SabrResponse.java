/*
 * One open SABR answer: its call and body stream, and what SabrStream has learned from its parts
 * so far.
 */
package unnamed;

import java.io.BufferedInputStream;

public final class SabrResponse extends SegmentFeed {
    public final HttpCall call;
    public final BufferedInputStream stream;
    public final String url;

    /** The format the audio reader had when the request was made. */
    public StreamRepresentation format;
    /** Set once the answer must not be read on. */
    public volatile boolean stale;

    public long startTime;
    public long lastReadTime;
    /** Media bytes left in the current part 21. */
    public long partBytesLeft;
    public long backoffMs;

    /** Segments read out of this answer. */
    public int readCount;
    /** Header id of the current media part. */
    public int headerId;
    public int errorCode;

    /** The last media header read. */
    public SegmentHeader header;
    /** An audio segment being copied for the session cache, and how far. */
    public SegmentHeader pendingHeader;
    public byte[] buffer;
    public int bufferPos;

    public boolean hasNewUrl;
    public boolean resetRequested;
    public String errorMessage = "";
    public String reloadToken;

    public SabrResponse(HttpCall call, BufferedInputStream stream, String url) {
        this.call = call;
        this.stream = stream;
        this.url = url;
    }
}
