/*
 * Live-stream data source that maps a URI whose last path segment is a sequence number to one
 * segment of a video or audio track and serves its bytes. open first makes sure the shared
 * FrameTimeline knows the live head index, from the Tuner or from the X-Head-Seqnum header of a
 * probe request. It then registers for the segment and either pulls it whole through the Tuner or
 * streams it over HTTP, skipping to the requested position. read passes bytes through and, at end
 * of segment, advances the tracker's live index; close drops the registration and the request.
 */
package unnamed;

import android.net.Uri;
import androidx.media3.common.C;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSpec;

import io.yash.meetube.tv.NativeVideo;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.TreeMap;

public final class LiveDataSource extends BaseDataSource {
    public final String userAgent;
    public final FrameTimeline playlistTracker;
    public final NativeVideo nativeVideo;
    public final LiveStreamSession tuner;
    /**
     * Scratch buffer used to drain the head probe and to skip bytes before the requested position,
     * at most 8192 bytes per read.
     */
    public final byte[] buffer;
    /**
     * Registered with the tracker while a segment is open; it is unregistered by passing index -1,
     * on close or at end of stream.
     */
    public final CallTask releaser;

    public Uri uri;
    public InputStream currentStream;
    public boolean opened;
    public boolean isVideo;
    public int segmentIndex;
    public long sequenceNumber;
    public boolean segmentOpened;
    /**
     * True once any bytes of the current answer have been seen. The first data of a segment
     * reports its index to the tracker, and read treats end of stream before any data as an empty
     * answer.
     */
    public boolean dataSeen;
    /**
     * Passed inverted to StreamUrls.newCall and as-is to the throttle handler. It is true during
     * the head probe, then whether the segment lies before the tracker's current index.
     */
    public boolean atOrBeforeHead;
    public String currentUrl;
    /**
     * When set, wrapError returns errors unwrapped and openWithData refuses to fetch; open clears
     * it.
     */
    public volatile boolean canceled;
    public volatile Call activeCall;
    public volatile SegmentRequest segmentRequest;

    public LiveDataSource(String userAgent, FrameTimeline playlistTracker, NativeVideo nativeVideo, LiveStreamSession tuner) {
        super(true);
        this.buffer = new byte[8192];
        this.releaser = new CallTask(this, (byte) 15);
        this.userAgent = userAgent;
        this.playlistTracker = playlistTracker;
        this.nativeVideo = nativeVideo;
        this.tuner = tuner;
    }

    @Override
    public final long open(DataSpec dataSpec) {
        try {
            this.uri = dataSpec.uri;
            StreamRepresentation rep = this.nativeVideo.findTrackForUri(this.uri);
            if (rep == null) {
                Logger.warn(dataSpec.uri, "no format ");
                return 0;
            } else {
                isVideo = rep.isVideo;
                // A last path segment that is not a number throws NumberFormatException, which
                // reaches the caller through sneakyThrow.
                this.sequenceNumber = Long.parseLong(dataSpec.uri.getLastPathSegment());
                dataSeen = false;
                this.canceled = false;
                transferInitializing(dataSpec);
                // The head index is learnt under the tracker's lock, so concurrent opens wait and
                // then find the tracker initialized.
                synchronized (playlistTracker.lock) {
                    if (!playlistTracker.isInitialized() && tuner != null) {
                        SegmentRequest cc = this.segmentRequest = new SegmentRequest(dataSpec);

                        try {
                            // With a Tuner, fetchHead supplies the head index; segmentRequest is
                            // exposed only while it runs and is cleared even if it throws.
                            playlistTracker.onIndexReceived(tuner.fetchHead(cc));
                        } finally {
                            this.segmentRequest = null;
                        }
                    } else if (!playlistTracker.isInitialized()) {
                        // Without a Tuner, the probe fetches the representation found for the URI
                        // from StreamRepresentation.buildUri(0, false), or this segment's own
                        // representation when none matches.
                        StreamRepresentation headRep = nativeVideo.findTrackForUri(Uri.parse(StreamRepresentation.buildUri(0, false)));
                        atOrBeforeHead = true;
                        Call call = fetchSegment((headRep != null ? headRep : rep).url);

                        try {
                            Response response = call.response;
                            String v = Response.header(response, LiveStreamSession.HEAD_HEADER);

                            int headIndex;
                            try {
                                // A missing or non-numeric header becomes -1, which fails the
                                // check below.
                                headIndex = v != null ? Integer.parseInt(v.trim()) : -1;
                            } catch (NumberFormatException ignored) {
                                headIndex = -1;
                            }

                            InputStream currentStream = call.response.body.source().inputStream();

                            try {
                                // The whole body is read and discarded; dataSeen records
                                // whether it held any bytes.
                                while (currentStream.read(buffer) >= 0) {
                                    dataSeen = true;
                                }
                            } catch (IOException ioErr) {
                                throw wrapError(ioErr);
                            }

                            currentStream.close();
                            // Example: header "120" with a non-empty body sets the head to 120; an
                            // empty body or a missing header throws here, and the catch below
                            // cancels the call.
                            if (headIndex < 0 || !dataSeen) {
                                throw new IOException("live: no head told");
                            }

                            playlistTracker.onIndexReceived(headIndex);
                            // Cleared so the probe's bytes are not counted as data of the real
                            // segment.
                            dataSeen = false;
                        } catch (IOException e) {
                            call.cancel();
                            throw e;
                        } catch (RuntimeException e) {
                            call.cancel();
                            throw e;
                        }
                    }
                }

                playlistTracker.recordIndex(sequenceNumber, isVideo);
                // The sequence number is converted to the tracker's index; a segment still pending
                // there is reported as a FatalException with code 404 and no headers.
                int lastIndex = this.segmentIndex = playlistTracker.toIndex(this.sequenceNumber);
                if (playlistTracker.isPendingFrame(lastIndex)) {
                    throw new FatalException(404, null, Collections.EMPTY_MAP);
                } else {
                    this.segmentOpened = true;

                    try {
                        // A false return from setListener aborts the open with
                        // InterruptedIOException.
                        if (!playlistTracker.setListener(releaser, segmentIndex)) {
                            throw new InterruptedIOException("live: let go");
                        }
                        atOrBeforeHead = playlistTracker.isBeforeCurrent(segmentIndex);

                        if (tuner != null) {
                            return openWithData(dataSpec, rep);
                        }
                        // The segment index goes in the sq query parameter, and this response's
                        // header also updates the head, with -1 when the header is missing or not
                        // a number.
                        Call call = fetchSegment(rep.url + "&sq=" + segmentIndex);
                        Response response = call.response;
                        String v = Response.header(response, LiveStreamSession.HEAD_HEADER);

                        int index;
                        try {
                            index = v != null ? Integer.parseInt(v.trim()) : -1;
                        } catch (NumberFormatException ignored) {
                            index = -1;
                        }
                        playlistTracker.onIndexReceived(index);
                        currentStream = call.response.body.source().inputStream();
                        // Bytes before dataSpec.position are read and dropped in chunks of at most
                        // 8192; position 20000 needs at least three reads, e.g. 8192, 8192 and
                        // 3616.
                        long left = dataSpec.position;
                        while (left > 0L) {
                            int read;
                            try {
                                read = currentStream.read(buffer, 0, (int) Math.min(left, buffer.length));
                            } catch (IOException ioErr) {
                                throw wrapError(ioErr);
                            }

                            if (read < 0) {
                                throw new EOFException("live: segment shorter than what was read of it");
                            }
                            if (!dataSeen) {
                                dataSeen = true;
                                playlistTracker.onIndexReceived(segmentIndex);
                            }
                            left -= read;
                        }
                    } catch (IOException e) {
                        close();
                        if (playlistTracker.isPendingFrame(segmentIndex)) {
                            throw new FatalException(404, null, Collections.EMPTY_MAP);
                        }
                        throw e;
                    }

                    opened = true;
                    transferStarted(dataSpec);

                    // Example: a Content-Length of 50000 at position 20000 returns 30000; an
                    // unknown length, reported as negative, returns -1.
                    long cl = activeCall.response.body.contentLength();
                    return cl >= 0L ? cl - dataSpec.position : C.LENGTH_UNSET;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Uri getUri() {
        return this.uri;
    }

    @Override
    public final void close() {
        // An open segment is released by dropping the registration and cancelling the active
        // request. Otherwise only the stream is closed, and close errors are ignored.
        if (segmentOpened) {
            segmentOpened = false;
            playlistTracker.setListener(releaser, -1);

            Call request = this.activeCall;

            if (request != null) {
                request.cancel();
            }
        } else if (currentStream != null) {
            try {
                currentStream.close();
            } catch (IOException ignored) {
            }
        }

        currentStream = null;
        activeCall = null;
        // transferEnded runs only after transferStarted did, so the start and end notifications
        // stay paired.
        if (opened) {
            opened = false;
            transferEnded();
        }
    }

    public final Call fetchSegment(String url) {
        try {
            while (true) {
                // Each attempt rewrites the URL, keeps it in currentUrl for error wrapping, and
                // becomes activeCall so close can cancel it.
                Call call = StreamUrls.newCall(this.currentUrl = StreamUrls.rewriteUrl(url), this.userAgent, !atOrBeforeHead);
                this.activeCall = call;
                try {
                    // The tracker ending, or the open segment turning pending, stops the attempts
                    // with InterruptedIOException.
                    if (playlistTracker.isEnded() || segmentOpened && playlistTracker.isPendingFrame(segmentIndex)) {
                        throw new InterruptedIOException("live: let go");
                    }
                    int code = call.execute();
                    if (code == 200) {
                        return call;
                    }

                    Response response = call.response;

                    TreeMap headers = response.headers.toMultimap();
                    // Any status other than 200 becomes a FatalException carrying the code and the
                    // response headers.
                    throw new FatalException(code, null, headers);
                } catch (IOException ioErr) {
                    call.cancel();
                    IOException wrapped = wrapError(ioErr);
                    // Only an error that wrapError turns into a ThrottleException loops to a fresh
                    // call; any other error cancels the call and propagates.
                    if (!(wrapped instanceof ThrottleException)) throw wrapped;
                } catch (RuntimeException re) {
                    call.cancel();
                    throw re;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * After cancellation errors pass through unchanged; otherwise StreamUrls.handleThrottleError
     * may replace them, using the current URL and atOrBeforeHead.
     */
    public final IOException wrapError(IOException err) {
        if (canceled) return err;
        return StreamUrls.handleThrottleError(currentUrl, err, atOrBeforeHead);
    }

    public final long openWithData(DataSpec dataSpec, StreamRepresentation rep) throws IOException {
        LiveStreamSession tuner = this.tuner;
        // The Tuner's representation for this media type is set under the Tuner's own lock before
        // the fetch.
        synchronized (tuner) {
            if (rep.isVideo) {
                tuner.videoRep = rep;
            } else {
                tuner.audioRep = rep;
            }
        }

        SegmentRequest call = this.segmentRequest = new SegmentRequest(dataSpec);
        byte[] data;
        try {
            if (canceled
                    || playlistTracker.isEnded()
                    || playlistTracker.isPendingFrame(segmentIndex)) {
                throw new InterruptedIOException("live: let go");
            }

            // The whole segment arrives as one byte array; segmentRequest is exposed only during this
            // fetch.
            data = tuner.fetchBytes(isVideo, segmentIndex, atOrBeforeHead, call);
        } finally {
            this.segmentRequest = null;
        }

        // An empty answer is logged and returns 0 without opening, so transferStarted is not
        // called.
        if (data.length == 0) {
            AppLog.warn("live: an answer without data");
            return 0;
        } else {
            if (dataSpec.position > data.length) {
                throw new EOFException("live: segment shorter than what was read of it");
            }

            if (!dataSeen) {
                dataSeen = true;
                playlistTracker.onIndexReceived(segmentIndex);
            }

            // Example: 10000 bytes at position 4000 serve bytes 4000 to 9999 and return 6000; a
            // position past the end throws EOFException above.
            currentStream = new ByteArrayInputStream(data, (int) dataSpec.position, data.length - (int) dataSpec.position);
            opened = true;
            transferStarted(dataSpec);

            return data.length - dataSpec.position;
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        } else if (currentStream == null) {
            // An open that returned 0 (no format, or an answer without data) opened no stream.
            return C.RESULT_END_OF_INPUT;
        } else {
            int read;
            try {
                read = currentStream.read(buffer, offset, length);
            } catch (IOException err) {
                throw wrapError(err);
            }
            boolean gotData = dataSeen;

            // End of stream after data finishes the segment. The registration is dropped and this
            // media type's live index moves to one past the segment; stallTime is reset when the
            // segment passes the tracker's lastIndex.
            if (read < 0) {
                if (gotData) {
                    if (segmentOpened) {
                        segmentOpened = false;
                        this.playlistTracker.setListener(releaser, -1);
                        FrameTimeline tracker = this.playlistTracker;
                        // Slot 1 of liveIndices is video and slot 0 is audio.
                        int streamType = (this.isVideo ? 1 : 0);
                        synchronized (tracker) {
                            int lastIndex = tracker.toIndex(this.sequenceNumber);
                            tracker.liveIndices[streamType] = lastIndex + 1;
                            if (lastIndex > tracker.lastIndex) {
                                tracker.stallStartMs = 0L;
                            }
                        }
                        return C.RESULT_END_OF_INPUT;
                    } else {
                        return C.RESULT_END_OF_INPUT;
                    }
                } else {
                    // End of stream before any data is logged and ends the input.
                    AppLog.warn("live: an answer without data");
                    return C.RESULT_END_OF_INPUT;
                }
            } else {
                // The first bytes of a segment report its index to the tracker once.
                if (!gotData) {
                    this.dataSeen = true;
                    this.playlistTracker.onIndexReceived(segmentIndex);
                }

                bytesTransferred(read);
                return read;
            }
        }
    }

    // Rethrows a checked exception from methods that do not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
