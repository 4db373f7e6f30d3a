/*
 * Reads the segments of one audio or video track out of streamed server answers, each a run of
 * parts written as a varint type, a varint length and that many bytes. requestSegments builds a
 * POST body from the shared session state and both readers' progress, then makes the still-open
 * answer currentAnswer. prepareSegment reads parts until the media header of the wanted
 * segment, read() hands out that segment's bytes, and onPartFinished records progress. readPart
 * handles control parts by changing shared session state under the session lock, and
 * finishResponse decides whether a used-up answer throws or sets when the next request may go out.
 * The video reader also collects audio segments into the session cache, which the audio reader
 * takes instead of making a request.
 */
package unnamed;

import android.os.SystemClock;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/** Reads the segments of one track out of the sabr answers of a session. */
public final class SabrStream {
    /**
     * Shared with the other track's reader; its monitor guards the session fields and this
     * reader's firstIndex, lastIndex and requestedIndex.
     */
    public final VideoSession session;
    /**
     * Picks the mode sent in requests (2 for video, 1 for audio), makes only video answers give
     * bandwidth samples, and decides which reader fills the segment cache and which one drains it.
     */
    public final boolean isVideo;

    /**
     * Segment start and end times in microseconds, since they are compared with millisecond
     * positions times 1000; null when the session has no timeline for the format.
     */
    public volatile SegmentTimeline timeline;
    public volatile StreamRepresentation format;

    /** The answer being read right now. */
    public volatile SabrResponse currentAnswer;
    /** The call making this reader's next answer, while it is being made. */
    public volatile HttpCall request;
    /**
     * Set by cancelRequests; a set flag makes requests and waits end with InterruptedIOException.
     */
    public volatile boolean cancelled;
    public volatile boolean loadingInit;
    public volatile boolean pending;

    /** The segment the current answer is expected to go on with; 0 when unknown. */
    public int nextIndex;
    /** Answers in a row that only brought a new url. */
    public int retries;
    /** Answers in a row that brought nothing new. */
    public int emptyAnswers;
    /** The earliest moment the next request may be made. */
    public long retryTime;
    /** The first and the last segment taken from this reader. */
    public int firstIndex;
    public int lastIndex;
    /**
     * Reset to -1 after each finished segment; containsTime uses it when no segment has been taken
     * yet.
     */
    public int requestedIndex;

    /**
     * Zero-based index of the segment being read; header segment numbers and cache keys are
     * one-based, so this segment's number is segmentIndex + 1.
     */
    public int segmentIndex;
    /**
     * Header whose media bytes read() delivers, matched against the answer's current header id.
     */
    public SegmentHeader currentSegment;
    /**
     * When positive, counts down the segment's bytes and finishes it at zero; when zero, the end
     * is found from the answer's end-of-media part instead.
     */
    public long bytesLeft;
    /**
     * Once set, read() returns -1 for the rest of the segment.
     */
    public boolean closed;

    /** A cached segment handed out instead of one read from an answer. */
    public byte[] pendingBytes;
    /**
     * How much of pendingBytes has already been copied out.
     */
    public int pendingOffset;

    /**
     * Moment in elapsed-realtime milliseconds: answers started before it give no bandwidth sample,
     * and errors of answers more than 4000 ms older are passed on unchanged.
     */
    public long openTime;

    /**
     * Scratch space for skipping part bytes and for copying init data.
     */
    public final byte[] buffer;

    public SabrStream(VideoSession session, boolean isVideo, StreamRepresentation format) {
        this.session = session;
        // -1 marks that no segment has been taken or asked for yet.
        firstIndex = -1;
        lastIndex = -1;
        requestedIndex = -1;
        buffer = new byte[8192];
        this.isVideo = isVideo;
        this.format = format;
        // May be null when the session holds no timeline for this format; setFormat can fill it in
        // later.
        timeline = session.trackIndex.get(format);
    }

    public final void cancelRequests(boolean everything) {
        // Without everything, a reader loading its init keeps its calls; the current answer is marked stale
        // either way, so the next prepareSegment or getInitData drops it instead of reading on.
        boolean stop = everything || !loadingInit;
        cancelled = stop;
        HttpCall request = this.request;
        SabrResponse part = currentAnswer;
        if (part != null) part.stale = true;
        if (stop) {
            StreamUrls.cancelCall(request, false);
            if (part != null) {
                StreamUrls.cancelCall(part.call, everything && !pending);
            }
        }
    }

    /** Posts the player state and makes the answer currentAnswer. */
    public final void requestSegments(int after) {
        try {
            // Sleeps until retryTime, which finishResponse sets after an answer is used up; an
            // interrupt becomes InterruptedIOException.
            long wait = retryTime - SystemClock.elapsedRealtime();
            if (wait > 0L) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException("sabr wait cut");
                }
            }
            StreamRepresentation current;
            byte[] body;
            String url;
            synchronized (session) {
                current = session.audioTrack.format;
                DeviceInfo deviceInfo = new DeviceInfo();
                // Estimated playback position in ms: base position plus elapsed real time scaled
                // by speed, never below 0; base 10000 with 2000 ms elapsed at speed 1.5 gives
                // 13000.
                long now = Math.max(0L, session.serverTime
                        + (long) ((SystemClock.elapsedRealtime() - session.localTimeBase) * session.playbackRate));
                SegmentTimeline track = timeline;
                if (after >= 0 && track != null) {
                    int last = lastIndex;
                    // The clock is kept only when this request goes on right after the last taken
                    // segment and playback has reached the first taken one.
                    if (last < 0 || after != last + 1 || now * 1000L < track.starts[firstIndex]) {
                        // Ask from the start of the wanted segment unless the clock is already inside it.
                        long start = (track.starts[after] + 999L) / 1000L;
                        if (now < start || 1000L * now >= track.endTime(after)) {
                            now = start;
                        }
                    }
                }
                deviceInfo.timeMs = now;
                deviceInfo.mode = (isVideo ? 2 : 1);
                deviceInfo.videoContext = VideoSession.createContext(session.videoTrack.format);
                deviceInfo.audioContext = VideoSession.createContext(session.audioTrack.format);
                deviceInfo.videoHeight = session.videoTrack.format.height;
                deviceInfo.audioTrack = session.audioTrack.format.track;
                deviceInfo.audioDynamicRange = session.audioTrack.format.dynamicRangeCompressed;
                // Both readers' formats and taken ranges go into every request, so one answer can
                // serve either track.
                for (SabrStream reader : new SabrStream[]{session.videoTrack, session.audioTrack}) {
                    if (session.trackStates.containsKey(reader.format)) {
                        deviceInfo.contexts.add(VideoSession.createContext(reader.format));
                    }
                    SegmentInfo progress = reader.segmentInfo();
                    if (progress != null) deviceInfo.segmentInfos.add(progress);
                }
                deviceInfo.clientInfo = session.config;
                VideoSession.fillClientInfo(deviceInfo, session.client);
                deviceInfo.payload = session.payload;
                // Context entries whose ids are in keys are sent back with their data; all others
                // are only listed by id for dropping.
                for (Map.Entry<Integer, byte[]> entry : session.sentences.entrySet()) {
                    if (session.keys.contains(entry.getKey())) {
                        deviceInfo.cachedIds.add(entry.getKey());
                        deviceInfo.cachedPayloads.add(entry.getValue());
                    } else {
                        deviceInfo.dropIds.add(entry.getKey());
                    }
                }
                body = Equality.encode(deviceInfo);
                // The counter grows on every request and goes into the url as rn, so no two
                // requests share a url.
                session.retryCount++;
                url = StreamUrls.rewriteUrl(session.url)
                        + "&rn=" + session.retryCount;
            }
            long start = SystemClock.elapsedRealtime();
            HttpCall call = StreamUrls.newCall(url, session.userAgent, false);
            // Published so cancelRequests can cancel the call while it is running.
            request = call;
            try {
                IOException error = null;
                boolean answered = false;
                try {
                    int code = 0;
                    try {
                        // Checked once more before sending, since the wait above may have spanned
                        // a release or cancel.
                        if (session.released || cancelled) throw new InterruptedIOException("sabr let go");
                        call.request.method("POST", Payload.create(6, StreamUrls.PROTOBUF_MEDIA_TYPE, body));
                        call.request.header("Origin", "https://www.youtube.com");
                        call.request.header("Referer", "https://www.youtube.com/");
                        code = call.execute();
                    } catch (IOException e) {
                        error = e;
                    }
                    if (error == null) {
                        answered = true;
                        try {
                            // A 403 becomes SabrException "expired"; since an answer came, it is
                            // thrown as is and skips the throttle check.
                            if (code == 403) throw new SabrException("expired", "sabr answer 403");
                            if (code < 200 || code >= 300) throw new IOException("sabr answer " + code);
                            SabrResponse part = new SabrResponse(call, new BufferedInputStream(
                                    call.response.body.source().inputStream(), 16384), url);
                            part.startTime = start;
                            part.format = current;
                            // The call is left open: its body is read part by part later through
                            // currentAnswer.
                            currentAnswer = part;
                            // A request for init data (after = -1) leaves the expected segment
                            // unknown.
                            nextIndex = (after >= 0 ? after + 1 : 0);
                            return;
                        } catch (IOException e) {
                            error = e;
                        }
                    }
                } catch (RuntimeException e) {
                    // Cancels the call so no connection is left open before the runtime exception
                    // goes on.
                    call.cancel();
                    throw e;
                }
                call.cancel();
                // Only a request that got no answer at all goes to the throttle check.
                throw !answered && !session.released && !cancelled
                        ? StreamUrls.handleThrottleError(url, error, true) : error;
            } finally {
                request = null;
            }
        } catch (Throwable thrown) {
            // Checked exceptions leave unchanged even though the method declares none.
            throw rethrow(thrown);
        }
    }

    /** Marks the current segment as read and moves the read window on. */
    public final void onPartFinished(SabrResponse part) {
        // Makes the next read() return -1, ending this segment for the caller.
        closed = true;
        if (part != null) {
            part.readCount++;
            long now = part.lastReadTime = SystemClock.elapsedRealtime();
            SegmentHeader segment = currentSegment;
            // The answer should go on with the segment numbered one past this one.
            nextIndex = segment.segmentNumber + 1;
            // Only the first segment read from an answer gives a sample, as only it is timed from
            // the request's start, so each answer adds at most one sample.
            if (isVideo && part.readCount == 1) {
                long started = part.startTime;
                if (started >= openTime) {
                    session.nativeVideo.addRange(segment.length, now - started);
                }
            }
        } else if (nextIndex == segmentIndex + 1) {
            nextIndex = segmentIndex + 2;
        }
        // The range is written under the session lock because requestSegments and containsTime
        // read it there.
        synchronized (session) {
            if (firstIndex < 0) firstIndex = segmentIndex;
            lastIndex = segmentIndex;
            requestedIndex = -1;
        }
        // While paused the open answer is let go rather than held.
        if (session.paused) dropPart();
    }

    public final void dropPart() {
        // Marks the answer stale and cancels its call; nextIndex goes back to unknown, so the next
        // request is not checked against it.
        SabrResponse part = currentAnswer;
        currentAnswer = null;
        nextIndex = 0;
        if (part != null) {
            part.stale = true;
            part.call.cancel();
        }
    }

    /** Reads up to the next part of the answer and handles it; returns its type, or -1 at the end. */
    public final int readPart(SabrResponse part) throws IOException {
        // What is left of the last media part goes into the segment being cached when it fits, else it is skipped.
        long left = part.partBytesLeft;
        // The leftover is read into the cache buffer only while the buffer's header is the one
        // being read and the bytes fit; otherwise the cache attempt is given up and the bytes are
        // skipped.
        if (left > 0 && part.buffer != null && part.headerId == part.pendingHeader.headerId
                && left <= part.buffer.length - part.bufferPos) {
            while (part.partBytesLeft > 0) {
                int read = part.stream.read(part.buffer, part.bufferPos,
                        (int) part.partBytesLeft);
                if (read < 0) throw new SabrTruncatedException("sabr answer cut in a segment");
                part.bufferPos += read;
                part.partBytesLeft -= read;
            }
        } else {
            if (left > 0) {
                if (part.buffer != null && part.headerId == part.pendingHeader.headerId) {
                    part.buffer = null;
                }
                Equality.skipBytes(part.stream, left, buffer);
                part.partBytesLeft = 0;
            }
        }
        long typeVal = Equality.readVarint(part.stream);
        // A negative varint means the stream ended cleanly between parts, so the answer is over.
        if (typeVal < 0) return -1;
        long length = Equality.readVarint(part.stream);
        if (length < 0) throw new SabrTruncatedException("sabr answer cut in a part's size");
        BufferedInputStream in = part.stream;
        if (typeVal == SabrFields.PART_MEDIA) {
            // Media data: only its header id is read here, the rest is left to the caller.
            if ((part.headerId = in.read()) < 0) {
                throw new SabrTruncatedException("sabr answer cut in a media part");
            }
            // The header id byte already taken counts toward the length, so length - 1 media bytes
            // remain.
            part.partBytesLeft = length - 1;
            return SabrFields.PART_MEDIA;
        }
        // Parts over 1048576 bytes are skipped unread, and their type is returned without being
        // handled.
        if (length > 1048576L) {
            Equality.skipBytes(in, length, buffer);
            return (int) typeVal;
        }
        byte[] bytes = new byte[(int) length];
        for (int done = 0; done < bytes.length; ) {
            int read = in.read(bytes, done, bytes.length - done);
            if (read < 0) throw new SabrTruncatedException("answer cut in a part");
            done += read;
        }
        int type = (int) typeVal;
        switch (type) {
            case SabrFields.PART_MEDIA_HEADER: {
                // Media header; a matching segment on the audio format is also collected for the cache.
                SegmentHeader header = part.header = new SegmentHeader(bytes);
                // Only the video reader collects, only for the audio format the request was made
                // with, only media segments with a known length inside the session's window, and
                // only one at a time.
                if (isVideo && !header.hasInit && part.format == session.audioTrack.format
                        && header.formatId == part.format.itag
                        && header.length > 0 && part.buffer == null
                        && session.isInWindow(header.segmentNumber)) {
                    part.pendingHeader = header;
                    part.buffer = new byte[(int) header.length];
                    part.bufferPos = 0;
                }
                break;
            }
            case SabrFields.PART_MEDIA_END: {
                // End of the media of one header.
                int headerId = bytes.length > 0 ? (bytes[0] & 0xFF) : -1;
                part.headerId = headerId;
                if (part.buffer != null && headerId == part.pendingHeader.headerId) {
                    // The segment is cached only when every byte arrived, i.e. bufferPos reached
                    // the header's length; a partial one is thrown away.
                    if (part.bufferPos == part.buffer.length) {
                        session.cacheSegment(part.format, part.pendingHeader.segmentNumber, part.buffer);
                    }
                    part.buffer = null;
                }
                break;
            }
            case SabrFields.PART_NEXT_REQUEST_POLICY: {
                ProtoReader reader = new ProtoReader(bytes);
                // Field 4 is kept as the answer's backoff in ms and field 7 as the payload the
                // next request sends.
                long backoff = reader.readVarint(SabrFields.POLICY_BACKOFF_MS);
                byte[] payload = reader.readBytes(SabrFields.POLICY_PAYLOAD);
                part.backoffMs = backoff;
                if (payload != null) {
                    synchronized (session) {
                        session.payload = payload;
                    }
                }
                break;
            }
            case SabrFields.PART_REDIRECT: {
                // A non-empty url replaces the session's url for later requests, and hasNewUrl
                // lets finishResponse treat an answer with no segment as a retry.
                String url = new ProtoReader(bytes).readString(SabrFields.REDIRECT_URL);
                if (!url.isEmpty()) {
                    synchronized (session) {
                        session.pendingUrl = url;
                        session.url = url;
                    }
                    part.hasNewUrl = true;
                }
                break;
            }
            case SabrFields.PART_ERROR:
                // A non-empty message makes finishResponse throw.
                part.errorMessage = Equality.toText(bytes);
                break;
            case SabrFields.PART_RELOAD:
                part.resetRequested = true;
                // The token is a string in field 1 of the message in field 1; finishResponse
                // stores it in the session and throws "expired".
                part.reloadToken = new ProtoReader(new ProtoReader(bytes).readBytes(SabrFields.RELOAD_DETAILS)).readString(SabrFields.RELOAD_TOKEN);
                break;
            case SabrFields.PART_CONTEXT_UPDATE: {
                ContextUpdate update = new ContextUpdate(bytes);
                synchronized (session) {
                    // Stored entries are listed in every later request; sendBack puts the id in
                    // keys so its data is sent back too.
                    session.sentences.put(update.id, update.data);
                    if (update.sendBack) {
                        session.keys.add(update.id);
                    }
                }
                break;
            }
            case SabrFields.PART_PROTECTION:
                // finishResponse throws "protection" when this code is 3.
                part.errorCode = (int) new ProtoReader(bytes).readVarint(SabrFields.PROTECTION_STATUS);
                break;
            case SabrFields.PART_CONTEXT_POLICY: {
                ProtoReader reader = new ProtoReader(bytes);
                ArrayList<Integer> allowed = reader.readList(SabrFields.POLICY_ALLOW);
                ArrayList<Integer> disallowed = reader.readList(2);
                ArrayList<Integer> discarded = reader.readList(SabrFields.POLICY_DISCARD);
                synchronized (session) {
                    // The three id lists add to keys, remove from keys, and delete stored entries,
                    // in that order.
                    session.keys.addAll(allowed);
                    session.keys.removeAll(disallowed);
                    for (Integer id : discarded) {
                        session.sentences.remove(id);
                    }
                }
                break;
            }
            default:
        }
        return type;
    }

    /** Reads bytes of the current segment. */
    public final int read(byte[] target, int offset, int requested) throws IOException {
        if (closed) return -1;
        // A cached segment is copied out in chunks and finishes itself once its last byte goes.
        if (pendingBytes != null) {
            int step = Math.min(requested, pendingBytes.length - pendingOffset);
            System.arraycopy(pendingBytes, pendingOffset, target, offset, step);
            pendingOffset += step;
            if (pendingOffset == pendingBytes.length) {
                onPartFinished(null);
            }
            return step;
        }
        SabrResponse part = currentAnswer;
        SegmentHeader head = currentSegment;
        if (part != null && head != null) {
            try {
                for (; ; ) {
                    // Media bytes for this segment's header go straight to the caller, at most
                    // what was asked for and what the part still holds.
                    if (part.partBytesLeft > 0 && part.headerId == head.headerId) {
                        int read = part.stream.read(target, offset,
                                (int) Math.min(requested, part.partBytesLeft));
                        if (read < 0) throw new SabrTruncatedException("sabr answer cut in a segment");
                        part.partBytesLeft -= read;
                        if (bytesLeft > 0 && (bytesLeft -= read) == 0) {
                            onPartFinished(part);
                        }
                        return read;
                    }
                    // Other parts are handled and skipped until this segment goes on or ends.
                    int type = readPart(part);
                    // The answer ending before this segment's end part means it was cut short.
                    if (type < 0) {
                        throw new SabrTruncatedException("sabr answer over in a segment");
                    }
                    if (type == SabrFields.PART_MEDIA_END && part.headerId == head.headerId) {
                        onPartFinished(part);
                        return -1;
                    }
                }
            } catch (IOException e) {
                // Errors go through wrapError, which decides whether they are treated as
                // throttling.
                throw wrapError(part, e);
            }
        }
        // Reached when no answer or no segment header is in place.
        Lists.failWith("sabr answer let go");
        return 0;
    }

    /** What this reader has taken so far, counted out of the timeline. */
    public final SegmentInfo segmentInfo() {
        // Turns microsecond timeline values into ms and indexes into one-based numbers; firstIndex
        // 2 starting at 4000000 and lastIndex 4 ending at 10000000 give start 4000, duration 6000,
        // numbers 3 to 5.
        SegmentTimeline track = timeline;
        if (track == null || lastIndex < 0) {
            return null;
        }
        return new SegmentInfo(VideoSession.createContext(format),
                (track.starts[firstIndex]) / 1000L,
                (track.endTime(lastIndex) - track.starts[firstIndex]) / 1000L,
                firstIndex + 1, lastIndex + 1);
    }

    public final IOException wrapError(SabrResponse part, IOException e) {
        // Uses the later of the answer's start and its last finished read; openTime 10000 with
        // time 5000 is 5000 ms behind, over 4000, so the error is returned unchanged.
        long time = Math.max(part.startTime, part.lastReadTime);
        boolean behind = openTime - time > 4000L;
        if (!session.released && !cancelled && !behind && !(e instanceof SabrException)) {
            // A cut-short answer is returned as is; other errors of a live, recent answer go
            // through the throttle check.
            if (e instanceof SabrTruncatedException) {
                return e;
            }
            return StreamUrls.handleThrottleError(part.url, e, true);
        }
        return e;
    }

    /** Gets the answer ready at the header of the segment after the current one. */
    public final void prepareSegment() throws IOException {
        // Number of the segment at segmentIndex; headers carry one-based numbers.
        int wanted = segmentIndex + 1;
        int empty = 0;
        Loop:
        while (true) {
            SabrResponse part = currentAnswer;
            // An answer is dropped when stale, when with no header read yet it is expected to go
            // on with another segment, or when its header is already past the wanted one.
            if (part != null && (part.stale
                    || (part.segmentHeader == null && nextIndex != 0 && nextIndex != wanted)
                    || (part.segmentHeader != null && part.segmentHeader.segmentNumber > wanted))) {
                dropPart();
                part = null;
            }
            boolean asked = part == null;
            if (asked) {
                byte[] pending = null;
                synchronized (session) {
                    SegmentTimeline track = timeline;
                    // Waits while this reader is far enough ahead of playback.
                    while (true) {
                        // The wait lasts only while this reader goes on right after its last taken
                        // segment and that segment ends at least 10000000 µs ahead of playback; a
                        // last end of 30000000 µs at playback 15000 ms is 15 s ahead, so it waits.
                        if (session.released || cancelled || track == null
                                || lastIndex < 0 || segmentIndex != lastIndex + 1
                                || track.endTime(lastIndex) - (session.serverTime
                                + (long) ((SystemClock.elapsedRealtime() - session.localTimeBase)
                                * session.playbackRate)) * 1000L < 10000000L) {
                            break;
                        }
                        // Counts the waiters for the time they wait; wait() gives up the session
                        // lock, and the condition is checked again on each wake.
                        session.maxPending++;
                        try {
                            session.wait();
                        } catch (InterruptedException e) {
                            throw new InterruptedIOException("sabr wait cut");
                        } finally {
                            session.maxPending--;
                        }
                    }
                    if (session.released || cancelled) {
                        throw new InterruptedIOException("sabr let go");
                    }
                    // A segment already cached for this track is taken without a request.
                    if (!isVideo && track != null) {
                        // The cache is keyed by segment number; older entries are thrown away, and
                        // an entry is used only when its size matches the timeline's.
                        int size = track.sizes[segmentIndex];
                        int ready = segmentIndex + 1;
                        TreeMap<Integer, byte[]> cache = session.segmentCache;
                        if (!cache.isEmpty()) {
                            cache.headMap(ready).clear();
                            byte[] got = cache.remove(ready);
                            if (got != null && got.length == size) {
                                pending = got;
                            }
                        }
                    }
                }
                if (pending != null) {
                    pendingBytes = pending;
                    return;
                }
                // No cached copy, so a new answer is asked for, starting from this segment.
                requestSegments(segmentIndex);
                part = currentAnswer;
            }
            try {
                // Reads until a media header of this reader's format that is not init data; other
                // parts are handled and passed over.
                while (part.segmentHeader == null) {
                    int type = readPart(part);
                    if (type >= 0) {
                        if (type != SabrFields.PART_MEDIA_HEADER
                                || part.header.formatId != format.itag || part.header.hasInit) {
                            continue;
                        }
                        part.segmentHeader = part.header;
                    }
                    if (type < 0) {
                        // A used-up answer may throw here; otherwise the outer loop asks again
                        // once retryTime allows it.
                        finishResponse(part);
                        continue Loop;
                    }
                }
            } catch (IOException e) {
                dropPart();
                // An answer taken over from before that broke is asked for anew.
                if (!asked && !session.released && !cancelled
                        && !(e instanceof SabrException) && !(e instanceof InterruptedIOException
                                && !(e instanceof SocketTimeoutException))) {
                    continue;
                }
                throw wrapError(part, e);
            }
            int got = part.segmentHeader.segmentNumber;
            if (got == wanted) {
                return;
            }
            if (got >= wanted) {
                // An answer starting past the wanted segment is dropped at the top of the loop and
                // asked for again; the third time ends in an error.
                if (++empty > 2) {
                    throw new SabrException("stream",
                            "sabr sent segment " + part.segmentHeader.segmentNumber
                                    + " of " + format.itag + " for " + wanted);
                }
                continue;
            }
            // An older segment, so it's moved past.
            part.segmentHeader = null;
        }
    }

    public final void finishResponse(SabrResponse part) throws SabrException {
        // Cleared first, so the answer is let go even when one of the checks below throws.
        currentAnswer = null;
        nextIndex = 0;
        try {
            part.stream.close();
        } catch (IOException ignored) {
        }
        // Server error text, a reset request and error code 3 are checked in that order, and each
        // ends the stream with a SabrException.
        if (!part.errorMessage.isEmpty()) {
            throw new SabrException("sabr " + part.errorMessage, "the server's error");
        }
        if (part.resetRequested) {
            synchronized (session) {
                session.pendingToken = part.reloadToken;
            }
            throw new SabrException("expired", "the server asks for the streams anew");
        }
        if (part.errorCode == 3) {
            throw new SabrException("protection", "the server wants the device attested");
        }
        // An answer that only brought a new url counts as a retry, at most 3 in a row; any answer
        // with a segment resets the count.
        boolean retry = part.hasNewUrl && part.readCount == 0 && ++retries <= 3;
        if (part.readCount > 0) {
            retries = 0;
        }
        // Answers with neither a segment nor a new url add up, and the sixth in a row throws.
        emptyAnswers = part.readCount > 0 || retry ? 0 : emptyAnswers + 1;
        if (emptyAnswers > 5) {
            throw new SabrException("sabr nothing came",
                    emptyAnswers + " answers with nothing new");
        }
        // A retry goes out at once; otherwise the wait is the larger of the server's backoff and
        // one second per empty answer, e.g. 2 empty answers and a backoff of 500 give now + 2000.
        retryTime = retry ? 0 : (part.readCount > 0 ? part.lastReadTime : SystemClock.elapsedRealtime())
                + Math.max(part.backoffMs, emptyAnswers * 1000L);
    }

    public final void setFormat(StreamRepresentation format) {
        // The same format object changes nothing and keeps the open answer.
        if (format == this.format) return;
        synchronized (session) {
            this.format = format;
            SegmentTimeline known = session.trackIndex.get(format);
            // With no timeline known for the new format, the old one is kept.
            if (known != null) {
                timeline = known;
            }
            // Cached segments belong to the old audio format, so the audio reader clears them.
            if (!isVideo) session.segmentCache.clear();
        }
        // The open answer was asked for with the old format, so it is let go.
        dropPart();
    }

    /** Moves the first taken segment past the ones that end before the given time. */
    public final void dropSegmentsBefore(long timeUs) {
        SegmentTimeline track = timeline;
        while (track != null) {
            int first = firstIndex;
            // Stops at lastIndex, so at least one taken segment always stays in the range.
            if (first < 0 || first >= lastIndex || track.endTime(first) >= timeUs) {
                break;
            }
            firstIndex++;
        }
    }

    public final byte[] getInitData(StreamRepresentation format) throws IOException {
        for (; ; ) {
            // Init data already held for the format is returned without any request.
            synchronized (session) {
                byte[] existing = session.trackStates.get(format);
                if (existing != null) {
                    return existing;
                }
            }
            if (currentAnswer != null && currentAnswer.stale) {
                dropPart();
            }
            // With no answer open, a request with no segment index is made, leaving the expected
            // segment unknown.
            if (currentAnswer == null) requestSegments(-1);
            SabrResponse part = currentAnswer;
            int init = -1;
            ByteArrayOutputStream collect = null;
            int type;
            try {
                while ((type = readPart(part)) >= 0) {
                    // A header of this reader's format must carry init data; one without it ends
                    // in an error.
                    if (type == SabrFields.PART_MEDIA_HEADER
                            && part.header.formatId == this.format.itag) {
                        SegmentHeader header = part.header;
                        if (!header.hasInit) {
                            throw new SabrException("stream", "segment " + part.header.segmentNumber
                                    + " of " + this.format.itag + " with no init");
                        }
                        init = header.headerId;
                        // Buffer starts at the header's length, but never under 4096 bytes.
                        collect = new ByteArrayOutputStream((int)
                                Math.max(part.header.length, 4096L));
                    } else if (type == SabrFields.PART_MEDIA && part.headerId == init && collect != null) {
                        long left = part.partBytesLeft;
                        while (left > 0) {
                            int read = part.stream.read(buffer, 0,
                                    (int) Math.min(left, buffer.length));
                            if (read < 0) break;
                            collect.write(buffer, 0, read);
                            left -= read;
                            part.partBytesLeft = left;
                        }
                        if (left > 0) {
                            throw new SabrTruncatedException("sabr answer cut in the init");
                        }
                    } else if (type == SabrFields.PART_MEDIA_END && part.headerId == init && collect != null) {
                        // Counting a read keeps finishResponse from seeing this answer as empty.
                        part.readCount++;
                        synchronized (session) {
                            // After the break, the loop runs again and returns this stored copy.
                            session.trackStates.put(format, collect.toByteArray());
                        }
                        break;
                    }
                }
            } catch (IOException e) {
                dropPart();
                throw wrapError(part, e);
            }
            // The answer ended before the init arrived, so it is closed out and the loop asks
            // again.
            if (type < 0) {
                finishResponse(part);
            }
        }
    }

    /**
     * The unchecked cast lets any Throwable leave without being wrapped; the RuntimeException
     * return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    /** Whether a moment is within what this reader has taken or asked for. */
    public final boolean containsTime(long boundaryUs) {
        SegmentTimeline track = timeline;
        int from;
        int to;
        synchronized (session) {
            // With nothing taken yet, the requested index stands for both ends of the range.
            from = firstIndex >= 0 ? firstIndex : requestedIndex;
            to = Math.max(lastIndex, requestedIndex);
            // A reader loading its init counts every moment as covered; otherwise the time must lie from
            // the start of the first segment up to the end of the last.
            return loadingInit || track != null && from >= 0
                    && boundaryUs >= track.starts[from] && boundaryUs < track.endTime(to);
        }
    }
}
