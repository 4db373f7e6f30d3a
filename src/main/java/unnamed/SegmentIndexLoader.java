/*
 * Fetches numbered pieces of a stream by HTTP POST and turns piece 0, the init piece, into a
 * SeekTable of piece start times. loadInitSegment checks a per-representation cache and then calls
 * fetchPieceWithRetry, which repeats fetchPiece for up to 15000 ms while fetchPiece reports a
 * stall. fetchPiece builds each URL from the representation, the shared query parameters, the
 * piece number and a counter, then arms a watchdog on a shared scheduler and returns the open
 * answer stream. A cancelled flag on the loader or on the PieceLoad ends these loops with an
 * InterruptedIOException.
 */
package unnamed;

import android.net.Uri;
import android.os.SystemClock;

import androidx.media3.datasource.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class SegmentIndexLoader {
    /**
     * Fixed body sent with every piece request; all loaders share this one array.
     */
    public static final byte[] requestBody;

    /**
     * Finds the piece count in the init piece's text, with the number in group 1.
     */
    public static final Pattern segmentCountPattern;

    /**
     * Captures a comma-separated list of millisecond durations, each of which may carry a repeat
     * marker such as (r=2).
     */
    public static final Pattern segmentDurationsPattern;

    /**
     * One thread shared by every loader; here it is used to time the stall watchdogs.
     */
    public static final ScheduledExecutorService scheduler;

    /**
     * Maps a StreamRepresentation to its SeekTable, written by loadInitSegment only after a
     * successful parse.
     */
    public final ConcurrentHashMap pieceCache;

    /**
     * Gives each request a distinct rn value, counting up from 1 across all pieces and retries of
     * this loader.
     */
    public final AtomicInteger requestCounter;

    public final String userAgent;

    /**
     * Suffix added to every piece URL: the cpn, followed by the URL-encoded cver from the
     * constructor's JSON.
     */
    public final String queryParams;

    /**
     * Elapsed-realtime moment taken as the stream's start, equal to construction time minus the
     * JSON's ago value; retries after a stall wait until 3000 ms past it.
     */
    public final long referenceTime;

    /**
     * Volatile, so a flag set from another thread is seen by the checks inside the fetch loops.
     */
    public volatile boolean cancelled;

    static {
        requestBody = new byte[]{120, 0};
        segmentCountPattern = Pattern.compile("Segment-Count: ?([0-9]+)");
        segmentDurationsPattern = Pattern.compile("Segment-Durations-Ms: ?([0-9,()r=]+)");
        scheduler = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory((byte) 0));
    }

    /**
     * getString throws JSONException if cpn or cver is missing, while ago is optional and an
     * absent or negative value counts as 0. For example, ago=2000 puts referenceTime 2000 ms
     * before construction.
     */
    public SegmentIndexLoader(String userAgent, JSONObject config) throws JSONException {
        this.requestCounter = new AtomicInteger();
        this.pieceCache = new ConcurrentHashMap();
        this.userAgent = userAgent;
        String cpnParams = "&alr=yes&cpn=" + config.getString("cpn");
        this.queryParams = cpnParams + "&cver=" + Uri.encode(config.getString("cver"));
        this.referenceTime = SystemClock.elapsedRealtime() - Math.max(0L, config.optLong("ago"));
    }

    /**
     * Throws any Throwable, checked or not, without declaring it, because the cast to T is erased.
     * The RuntimeException return type only lets callers write throw rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Loops until one request yields a 2xx answer that holds media. A retryable failure closes the
     * call and starts a fresh request with a new rn, and any other failure closes the call and
     * propagates.
     */
    public final PieceStream fetchPiece(StreamRepresentation representation, int pieceIndex, PieceLoad load) {
        try {
            while (!this.cancelled && (load == null || !load.cancelled)) {
                String url = StreamUrls.rewriteUrl(representation.url);
                // For example, piece 5 sent as this loader's third request gives a URL ending in
                // &sq=5&rn=3&rbuf=0&ump=1&srfvp=1, after the cpn and cver parameters.
                Call call = StreamUrls.newCall(url + this.queryParams + "&sq=" + pieceIndex + "&rn="
                        + this.requestCounter.incrementAndGet() + "&rbuf=0&ump=1&srfvp=1", this.userAgent, false);
                byte[] body = SegmentIndexLoader.requestBody;
                RequestBuilder request = call.request;
                MediaTypes bodyType = StreamUrls.PROTOBUF_MEDIA_TYPE;
                request.method("POST", RequestBodies.create(6, bodyType, body));
                if (load != null) {
                    // The call is stored on the load before the second cancel check, so a cancel
                    // noticed at that point still closes this very call and ends the fetch.
                    load.activeCall = call;
                    if (this.cancelled || load.cancelled) {
                        call.cancel();
                        throw new InterruptedIOException("let go");
                    }
                }
                // progress counts the bytes read through ProgressInputStream, and the watchdog
                // gets both values. This method counts a state other than 0 at the finish, or a
                // state of 2 on an I/O error, as a stall.
                AtomicLong progress = new AtomicLong();
                AtomicInteger state = new AtomicInteger(0);
                // Watches the answer for stalls while it is being read
                Future watchdog = SegmentIndexLoader.scheduler.schedule(
                        new StallWatchdog(progress, state, call, (byte) 7), 500L, TimeUnit.MILLISECONDS);
                PieceStream piece;
                try {
                    try {
                        int code = call.execute();
                        if (code < 200 || code >= 300) {
                            TreeMap headers = call.response.headers.toMultimap();
                            new DataSpec(Uri.parse(url));
                            throw new FatalException(code, null, headers);
                        }
                        InputStream stream = call.response.body.source().inputStream();
                        CountingInputStream counted = new CountingInputStream(stream, progress);
                        piece = new PieceStream(call, counted);
                        // An answer without media is treated like any I/O failure and goes through
                        // the retry decision below.
                        if (!piece.hasMedia()) {
                            String message = "protected piece " + pieceIndex + ": no media in the answer";
                            throw new IOException(message);
                        }
                        // Claims the finished state. If state has already left 0, the answer is
                        // discarded as stalled even though it arrived.
                        if (!state.compareAndSet(0, 1)) {
                            throw new PieceStalledException();
                        }
                    } catch (IOException e) {
                        // When state is 2, the I/O error is reported as a stall rather than a
                        // network failure, so fetchPieceWithRetry is the one that handles it.
                        if (state.get() == 2) {
                            throw new PieceStalledException();
                        }
                        if (this.cancelled || (load != null && load.cancelled)) {
                            throw new InterruptedIOException("let go");
                        }
                        // handleThrottleError decides whether the error is worth another try. Only a
                        // ThrottleException loops again, and anything else leaves through the
                        // outer catch.
                        IOException failure = StreamUrls.handleThrottleError(url, e, true);
                        if (!(failure instanceof ThrottleException)) {
                            throw failure;
                        }
                        // Retryable failure: drop this request and try again
                        watchdog.cancel(false);
                        call.cancel();
                        continue;
                    }
                } catch (Throwable e) {
                    // Every exit by exception, including the PieceStalledException thrown above,
                    // stops the watchdog and closes the call before propagating.
                    watchdog.cancel(false);
                    call.cancel();
                    throw e;
                }
                // On success the call stays open because the returned PieceStream reads from it,
                // and the caller closes it, as loadInitSegment does.
                watchdog.cancel(false);
                return piece;
            }
            // Reached when cancellation ends the loop before a request is made.
            throw new InterruptedIOException("let go");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Retries fetchPiece on stalls for up to 15000 ms from the first attempt, then logs a warning
     * and returns null instead of throwing; every other exception passes through unchanged.
     */
    public final PieceStream fetchPieceWithRetry(StreamRepresentation representation, int pieceIndex, PieceLoad load) {
        try {
            long startTime = SystemClock.elapsedRealtime();
            while (true) {
                try {
                    // Lets the stall exception be caught although the call declares no exceptions
                    if (false) {
                        throw (PieceStalledException) null;
                    }
                    return fetchPiece(representation, pieceIndex, load);
                } catch (PieceStalledException stalled) {
                    long now = SystemClock.elapsedRealtime();
                    if (now - startTime < 15000L) {
                        // Waits until 3000 ms after referenceTime, and once that moment has
                        // passed, retries come at once. For example, referenceTime 10000 and now
                        // 11200 give an 1800 ms sleep, while now 14000 gives -1000 and no sleep.
                        long delay = this.referenceTime + 3000L - now;
                        if (delay > 0L) {
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag so callers still see the interrupt,
                                // then ends the fetch as cancelled.
                                Thread.currentThread().interrupt();
                                throw new InterruptedIOException("let go");
                            }
                        }
                        continue;
                    }
                    AppLog.warn("a protected piece held for 15000 ms");
                    return null;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the cached table if there is one; otherwise it reads piece 0 in full, parses its
     * durations and caches the result; a piece 0 still stalled after the retries fails as a stall.
     * Two threads that miss the cache together both fetch, and the later put wins.
     */
    public final SeekTable loadInitSegment(StreamRepresentation representation) {
        try {
            ConcurrentHashMap cache = this.pieceCache;
            SeekTable cached = (SeekTable) cache.get(representation);
            if (cached != null) {
                return cached;
            }
            PieceStream piece = fetchPieceWithRetry(representation, 0, null);
            if (piece == null) {
                throw new PieceStalledException();
            }
            Call call = piece.call;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
                // Reads 16384-byte chunks until read returns 0 or less; the finally block closes
                // the call even when a read fails.
                byte[] buffer = new byte[16384];
                while (true) {
                    int read = piece.read(buffer, 0, 16384);
                    if (read <= 0) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            } finally {
                call.cancel();
            }
            byte[] data = output.toByteArray();
            // ISO_8859_1 maps each byte to exactly one char, so the header text can be matched
            // even with binary data around it.
            Charset charset = StandardCharsets.ISO_8859_1;
            String text = new String(data, charset);
            Matcher durationsMatcher = SegmentIndexLoader.segmentDurationsPattern.matcher(text);
            if (!durationsMatcher.find()) {
                throw new ProtectedFormatException("a protected format's init piece names no piece lengths");
            }
            Matcher countMatcher = segmentCountPattern.matcher(text);
            int count;
            // Without a Segment-Count header, count is Integer.MAX_VALUE, which lifts the cap and
            // skips the exact-count check below.
            if (countMatcher.find()) {
                count = Integer.parseInt(countMatcher.group(1));
            } else {
                count = Integer.MAX_VALUE;
            }
            ArrayList durations = new ArrayList<>();
            for (String entry : durationsMatcher.group(1).split(",")) {
                if (!entry.isEmpty() && durations.size() < count) {
                    // An entry is "<ms>" or "<ms>(r=<repeats>)"
                    int repeatStart = entry.indexOf("(r=");
                    try {
                        // For example, "2000(r=2)" gives duration 2000 with times 3, adding three
                        // entries, while "1500" adds one; the count cap can stop adding partway
                        // through a repeat.
                        long duration = Long.parseLong(repeatStart < 0 ? entry : entry.substring(0, repeatStart));
                        int times = repeatStart < 0 ? 1
                                : Integer.parseInt(entry.substring(repeatStart + 3, entry.indexOf(')', repeatStart))) + 1;
                        for (int n = 0; n < times && durations.size() < count; n++) {
                            durations.add(Long.valueOf(duration));
                        }
                    } catch (RuntimeException e) {
                        // A malformed entry, such as a non-number or a missing closing
                        // parenthesis, ends parsing but keeps the entries read so far, and the
                        // size check below then decides.
                        break;
                    }
                }
            }
            // Fails when nothing parsed, or when a stated count differs from the number of
            // entries. For example, Segment-Count: 4 with 2000(r=1),1000 gives 3 entries and
            // throws.
            if (durations.isEmpty() || count != Integer.MAX_VALUE && durations.size() != count) {
                String message = "a protected format's init piece names " + durations.size() + " piece lengths of " + count;
                throw new ProtectedFormatException(message);
            }
            // offsets[i] is the start of piece i in microseconds, with one extra slot for the end.
            // For example, durations 2000 and 1000 give 0, 2000000 and 3000000.
            long[] offsets = new long[durations.size() + 1];
            for (int index = 0; index < durations.size(); index++) {
                offsets[index + 1] = (Long) durations.get(index) * 1000L + offsets[index];
            }
            SeekTable table = new SeekTable(data, offsets);
            cache.put(representation, table);
            return table;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }
}
