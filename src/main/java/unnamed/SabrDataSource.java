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

import androidx.media3.common.C;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import io.yash.meetube.tv.NativeVideo;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class SabrDataSource extends BaseDataSource {
    public final NativeVideo video;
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
    public boolean pendingCounted;

    public SabrDataSource(final VideoSession sabrSession, final NativeVideo video) {
        super(true);
        this.sabrSession = sabrSession;
        this.video = video;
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
        if (this.pendingCounted) {
            this.pendingCounted = false;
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
        final StreamRepresentation t = this.video.findTrackForUri(uri);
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
        this.pendingCounted = true;
        this.transferInitializing(dataSpec);
        final long position = dataSpec.position;
        long bytesLeft;
        // The finally block clears loadingInit and pending even when getInitData throws. end is
        // position + length, or the whole init size when the length is -1, and anything beyond the
        // init bytes is an error. For example, position 0, length -1 and 1200 init bytes give
        // readOffset 0, initEnd 1200, and return 1200.
        if (position <= t.indexEnd) {
            final SabrStream sabrStream = this.sabrStream;
            sabrStream.cancelled = false;
            sabrStream.pending = true;
            sabrStream.openTime = SystemClock.elapsedRealtime();
            if (sabrStream.session.released) {
                throw new InterruptedIOException("sabr closed");
            }
            sabrStream.setFormat(t);
            sabrStream.loadingInit = true;
            byte[] initBytes;
            try {
                initBytes = sabrStream.getInitData(t);
            } finally {
                sabrStream.loadingInit = false;
                sabrStream.pending = false;
            }
            final long length = dataSpec.length;
            long end;
            if (length != C.LENGTH_UNSET) {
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
            final SabrStream sabrStream = this.sabrStream;
            sabrStream.cancelled = false;
            sabrStream.pending = true;
            sabrStream.openTime = SystemClock.elapsedRealtime();
            if (sabrStream.session.released) {
                throw new InterruptedIOException("sabr closed");
            }
            sabrStream.setFormat(t);
            SegmentTable table;
            synchronized (sabrStream.session) {
                table = sabrStream.session.trackIndex.get(t);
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
            sabrStream.segmentIndex = index;
            sabrStream.currentSegment = null;
            sabrStream.closed = false;
            sabrStream.pendingBytes = null;
            // Offset of the position inside its segment: bytes to skip.
            long skip = position - table.offsets[index];
            synchronized (sabrStream.session) {
                final int requested = sabrStream.segmentIndex;
                sabrStream.requestedIndex = requested;
                final int bufferedEnd = sabrStream.lastIndex;
                // A request for the segment right after bufferedEnd keeps the buffered run. A
                // request inside (bufferedStart, bufferedEnd] trims the end to the segment before
                // it, and any other request clears the run. For example, start 3 and end 7 with
                // request 5 gives end 4. The retry time and empty-answer count are reset in both of
                // the last two cases.
                if (bufferedEnd < 0 || requested != bufferedEnd + 1) {
                    final int bufferedStart = sabrStream.firstIndex;
                    if (bufferedStart >= 0 && requested > bufferedStart && requested <= bufferedEnd) {
                        sabrStream.lastIndex = requested - 1;
                    } else {
                        sabrStream.lastIndex = -1;
                        sabrStream.firstIndex = -1;
                    }
                    sabrStream.retryTime = 0L;
                    sabrStream.emptyAnswers = 0;
                }
            }
            sabrStream.prepareSegment();
            final byte[] pendingBytes = sabrStream.pendingBytes;
            long remaining;
            if (pendingBytes != null) {
                // When the segment is already in memory, the skip is clamped to its length, so an
                // oversized skip leaves 0 bytes rather than failing.
                final int offset = sabrStream.pendingOffset = (int) Math.min(skip, pendingBytes.length);
                remaining = sabrStream.pendingBytes.length - offset;
            } else {
                final SegmentFeed currentAnswer = sabrStream.currentAnswer;
                // Takes the handed-off segment and clears the handoff, so the same segment is not
                // picked up twice.
                final SabrSegment segment = sabrStream.currentSegment = currentAnswer.segmentHeader;
                currentAnswer.segmentHeader = null;
                final long size = segment.size;
                // A known size that differs from the index is recorded only once per session,
                // through flagged and pendingSay; reading still goes on.
                if (size > 0L && size != table.sizes[sabrStream.segmentIndex]) {
                    synchronized (sabrStream.session) {
                        final VideoSession streamSession = sabrStream.session;
                        if (!streamSession.flagged) {
                            streamSession.flagged = true;
                            streamSession.pendingSay = "sabr segment " + sabrStream.currentSegment.sequence + " of "
                                    + sabrStream.format.itag + " is " + sabrStream.currentSegment.size
                                    + " B, the index's " + table.sizes[sabrStream.segmentIndex];
                        }
                    }
                }
                final long segmentSize = sabrStream.currentSegment.size;
                // -1 marks a segment of unknown size.
                sabrStream.bytesLeft = segmentSize > 0L ? segmentSize : -1L;
                int read;
                // Skips by reading into the stream's own buffer. Reaching the end before the skip
                // is done throws TruncatedSegmentException.
                for (; skip > 0L; skip -= read) {
                    final byte[] buffer = sabrStream.buffer;
                    read = sabrStream.read(buffer, 0, (int) Math.min(skip, buffer.length));
                    if (read < 0) {
                        throw new TruncatedSegmentException("sabr segment shorter than what was given of it");
                    }
                }
                remaining = sabrStream.bytesLeft;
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
    public final int read(final byte[] buffer, final int offset, final int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        int read;
        if (this.initData != null) {
            read = Math.min(length, this.initEnd - this.readOffset);
            if (read <= 0) {
                return C.RESULT_END_OF_INPUT;
            }
            System.arraycopy(this.initData, this.readOffset, buffer, offset, read);
            this.readOffset += read;
        } else {
            read = this.sabrStream.read(buffer, offset, length);
            if (read < 0) {
                return C.RESULT_END_OF_INPUT;
            }
        }
        this.bytesTransferred(read);
        return read;
    }
}
