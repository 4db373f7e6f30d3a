/*
 * Serves one track's bytes from a VideoSession to the player. open looks up the track for the URI,
 * picks the session's video or audio SabrStream, and then takes one of two paths. A position
 * inside the init range is served from an in-memory copy of the init bytes. A later position is
 * found in the segment index and read through the SabrStream. read and close branch on whether
 * initData is set, and all stream changes to shared indexes and buffered counters happen under the
 * session lock.
 */
package unnamed;

import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import io.yash.meetube.tv.NativeVideo;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class SabrDataSource extends BaseDataSource {
    public final NativeVideo player;
    public final VideoSession sabrSession;
    public SabrStream sabrStream;
    /**
     * Non-null only while an open is serving init bytes; read copies from it between readOffset
     * and initEnd.
     */
    public byte[] initData;
    public int readOffset;
    public int initEnd;
    public Uri uri;
    public boolean opened;
    /**
     * True between adjustPending(true) in open and adjustPending(false) in close, so close lowers
     * the pending count only once.
     */
    public boolean callbackRegistered;

    public SabrDataSource(final VideoSession sabrSession, final NativeVideo player) {
        super(true);
        this.sabrSession = sabrSession;
        this.player = player;
    }

    @Override
    public final void close() {
        final SabrStream sabrStream = this.sabrStream;
        if (sabrStream != null && this.initData == null) {
            if (sabrStream.currentSegment != null && !sabrStream.closed) {
                sabrStream.dropPart();
            }
            sabrStream.currentSegment = null;
            sabrStream.pendingBytes = null;
            synchronized (sabrStream.session) {
                sabrStream.requestedIndex = -1;
            }
            sabrStream.pending = false;
        }
        this.initData = null;
        if (this.callbackRegistered) {
            this.callbackRegistered = false;
            this.sabrSession.adjustPending(false);
        }
        if (this.opened) {
            this.opened = false;
            this.transferEnded();
        }
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final long open(final DataSpec dataSpec) throws IOException {
        final Uri uri = this.uri = dataSpec.uri;
        final StreamRepresentation t = this.player.findTrackForUri(uri);
        if (t == null) {
            Logger.warn(dataSpec.uri, "no format ");
            return 0L;
        }
        final VideoSession session = this.sabrSession;
        if (t.isVideo) {
            this.sabrStream = session.videoTrack;
        } else {
            this.sabrStream = session.audioTrack;
        }
        this.sabrSession.adjustPending(true);
        this.callbackRegistered = true;
        this.transferInitializing(dataSpec);
        final long position = dataSpec.position;
        long bytesLeft;
        // The finally block clears finished and pending even when getInitData throws. end is
        // position + length, or the whole init size when the length is -1, and anything beyond the
        // init bytes is an error. For example, position 0, length -1 and 1200 init bytes give
        // readOffset 0, initEnd 1200, and return 1200.
        if (position <= t.indexEnd) {
            final SabrStream sabrStream = this.sabrStream;
            sabrStream.cancelled = false;
            sabrStream.pending = true;
            sabrStream.threshold = SystemClock.elapsedRealtime();
            if (sabrStream.session.released) {
                throw new InterruptedIOException("sabr closed");
            }
            sabrStream.setFormat(t);
            sabrStream.finished = true;
            byte[] initBytes;
            try {
                initBytes = sabrStream.getInitData(t);
            } finally {
                sabrStream.finished = false;
                sabrStream.pending = false;
            }
            final long length = dataSpec.length;
            long end;
            if (length != -1L) {
                end = dataSpec.position + length;
            } else {
                end = initBytes.length;
            }
            if (end > initBytes.length) {
                throw new SabrException("player",
                        "sabr init of " + t.itag + " is " + initBytes.length + " B, the head asked to " + end);
            }
            this.initData = initBytes;
            final int start = this.readOffset = (int) dataSpec.position;
            bytesLeft = (this.initEnd = (int) end) - start;
        } else {
            this.initData = null;
            final SabrStream sabrStream2 = this.sabrStream;
            sabrStream2.cancelled = false;
            sabrStream2.pending = true;
            sabrStream2.threshold = SystemClock.elapsedRealtime();
            if (sabrStream2.session.released) {
                throw new InterruptedIOException("sabr closed");
            }
            sabrStream2.setFormat(t);
            SegmentTable table;
            synchronized (sabrStream2.session) {
                table = (SegmentTable) sabrStream2.session.trackIndex.get(t);
            }
            // Binary search for the segment that holds the position.
            int index;
            if (table != null) {
                final long[] offsets = table.offsets;
                int high = offsets.length - 1;
                int low = 0;
                while (true) {
                    if (low > high) {
                        index = -1;
                        break;
                    }
                    index = (low + high) >>> 1;
                    final long segmentStart = offsets[index];
                    if (position < segmentStart) {
                        index--;
                        high = index;
                    } else {
                        if (position < segmentStart + table.sizes[index]) {
                            break;
                        }
                        low = index + 1;
                    }
                }
            } else {
                index = -1;
            }
            if (index < 0) {
                throw new SabrException("stream", "no segment of " + t.itag + " at " + position);
            }
            sabrStream2.segmentIndex = index;
            sabrStream2.currentSegment = null;
            sabrStream2.closed = false;
            sabrStream2.pendingBytes = null;
            // Offset of the position inside its segment: bytes to skip.
            long skip = position - table.offsets[index];
            synchronized (sabrStream2.session) {
                final int requested = sabrStream2.segmentIndex;
                sabrStream2.requestedIndex = requested;
                final int bufferedEnd = sabrStream2.lastIndex;
                // A request for the segment right after bufferedEnd keeps the buffered run. A
                // request inside (bufferedStart, bufferedEnd] trims the end to the segment before
                // it, and any other request clears the run. For example, start 3 and end 7 with
                // request 5 gives end 4. The retry time and empty-answer count are reset in both of
                // the last two cases.
                if (bufferedEnd < 0 || requested != bufferedEnd + 1) {
                    final int bufferedStart = sabrStream2.firstIndex;
                    if (bufferedStart >= 0 && requested > bufferedStart && requested <= bufferedEnd) {
                        sabrStream2.lastIndex = requested - 1;
                    } else {
                        sabrStream2.lastIndex = -1;
                        sabrStream2.firstIndex = -1;
                    }
                    sabrStream2.retryTime = 0L;
                    sabrStream2.emptyAnswers = 0;
                }
            }
            sabrStream2.prepareSegment();
            final byte[] pendingBytes = sabrStream2.pendingBytes;
            long remaining;
            if (pendingBytes != null) {
                // When the segment is already in memory, the skip is clamped to its length, so an
                // oversized skip leaves 0 bytes rather than failing.
                final int offset = sabrStream2.pendingOffset = (int) Math.min(skip, pendingBytes.length);
                remaining = sabrStream2.pendingBytes.length - offset;
            } else {
                final SegmentFeed currentPart = sabrStream2.currentPart;
                // Takes the handed-off segment and clears the handoff, so the same segment is not
                // picked up twice.
                final SabrSegment segment = sabrStream2.currentSegment = currentPart.segmentHeader;
                currentPart.segmentHeader = null;
                final long size = segment.size;
                // A known size that differs from the index is recorded only once per session,
                // through flagged and pendingSay; reading still goes on.
                if (size > 0L && size != table.sizes[sabrStream2.segmentIndex]) {
                    synchronized (sabrStream2.session) {
                        final VideoSession streamSession = sabrStream2.session;
                        if (!streamSession.flagged) {
                            streamSession.flagged = true;
                            streamSession.pendingSay = "sabr segment " + sabrStream2.currentSegment.sequence + " of "
                                    + sabrStream2.format.itag + " is " + sabrStream2.currentSegment.size
                                    + " B, the index's " + table.sizes[sabrStream2.segmentIndex];
                        }
                    }
                }
                final long segmentSize = sabrStream2.currentSegment.size;
                // -1 marks a segment of unknown size.
                sabrStream2.bytesLeft = segmentSize > 0L ? segmentSize : -1L;
                int read;
                // Skips by reading into the stream's own buffer. Reaching the end before the skip
                // is done throws TruncatedSegmentException.
                for (; skip > 0L; skip -= read) {
                    final byte[] buffer = sabrStream2.buffer;
                    read = sabrStream2.read(buffer, 0, (int) Math.min(skip, buffer.length));
                    if (read < 0) {
                        throw new TruncatedSegmentException("sabr segment shorter than what was given of it");
                    }
                }
                remaining = sabrStream2.bytesLeft;
            }
            // When the segment's size is unknown, the DataSpec length is returned instead, which
            // may itself be -1.
            bytesLeft = remaining >= 0L ? remaining : dataSpec.length;
        }
        this.opened = true;
        this.transferStarted(dataSpec);
        return bytesLeft;
    }

    @Override
    public final int read(final byte[] array, final int n, final int n2) throws IOException {
        if (n2 == 0) {
            return 0;
        }
        int read;
        if (this.initData != null) {
            read = Math.min(n2, this.initEnd - this.readOffset);
            if (read <= 0) {
                return -1;
            }
            System.arraycopy(this.initData, this.readOffset, array, n, read);
            this.readOffset += read;
        } else {
            read = this.sabrStream.read(array, n, n2);
            if (read < 0) {
                return -1;
            }
        }
        this.bytesTransferred(read);
        return read;
    }
}
