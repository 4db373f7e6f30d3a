/*
 * The answer to one protected piece request, read as parts (varint type, varint length, payload).
 * Only media parts (21: a header id byte, then media bytes) are served; every other part is
 * skipped. The caller closes call when done.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class PieceStream {
    public final Call call;
    public final InputStream stream;
    public final byte[] scratch = new byte[4096];
    /** Media bytes left in the current media part. */
    public long mediaLeft;
    public boolean ended;

    public PieceStream(Call call, InputStream stream) {
        this.call = call;
        this.stream = stream;
    }

    /** Moves on to a media part with bytes left; false once the answer has ended. */
    public final boolean hasMedia() throws IOException {
        while (mediaLeft <= 0L) {
            if (ended) {
                return false;
            }
            long type = Equality.readVarint(stream);
            if (type < 0L) {
                ended = true;
                return false;
            }
            long length = Equality.readVarint(stream);
            if (length < 0L) {
                throw new EOFException("protected piece: the answer ends inside a part's size");
            }
            if (type == SabrFields.PART_MEDIA && length > 1L) {
                if (stream.read() < 0) {
                    throw new EOFException("protected piece: the answer ends inside a media part");
                }
                mediaLeft = length - 1L;
            } else {
                Equality.skipBytes(stream, length, scratch);
            }
        }
        return true;
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (!hasMedia()) {
            return -1;
        }
        int read = stream.read(buffer, offset, (int) Math.min(length, mediaLeft));
        if (read < 0) {
            throw new EOFException("protected piece: the answer ends inside a media part");
        }
        mediaLeft -= read;
        return read;
    }
}
