// Stand-in for the SABR streaming server: answers the app's POSTs (SabrStream) from WebM test media by segment number, in the app's part framing and SabrFields numbers;
// a live stream (LiveStreamSession) from a LiveServer's numbered segments, its head told in X-Head-Seqnum.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Equality;
import unnamed.ProtoReader;
import unnamed.SabrFields;

public final class SabrServer {
    /** One format's file, split into init (with the Cues) and one segment per cued cluster. */
    public static final class Media {
        public final byte[] file;
        /** Where the Cues start and the first cluster starts. */
        public int cues;
        public int clusters;
        public long[] offsets;
        public int[] sizes;
        public long[] startMs;

        Media(byte[] file) {
            this.file = file;
            int[] at = {0};
            vint(file, at, true);
            long header = vint(file, at, false);
            at[0] += (int) header;
            vint(file, at, true);
            long size = vint(file, at, false);
            int base = at[0];
            long scale = 1000000L;
            List<long[]> points = new ArrayList<>();
            int end = (int) Math.min(file.length, base + size);
            clusters = end;
            for (long[] e : children(file, base, end)) {
                if (e[0] == 0x1F43B675L) {
                    clusters = (int) e[1];
                    break;
                }
                if (e[0] == 0x1549A966L) {
                    for (long[] c : children(file, (int) e[2], (int) e[3])) {
                        if (c[0] == 0x2AD7B1L) scale = uint(file, c);
                    }
                }
                if (e[0] == 0x1C53BB6BL) {
                    cues = (int) e[1];
                    for (long[] point : children(file, (int) e[2], (int) e[3])) {
                        long time = 0L;
                        long position = 0L;
                        for (long[] c : children(file, (int) point[2], (int) point[3])) {
                            if (c[0] == 0xB3L) time = uint(file, c);
                            if (c[0] == 0xB7L) {
                                for (long[] p : children(file, (int) c[2], (int) c[3])) {
                                    if (p[0] == 0xF1L) position = uint(file, p);
                                }
                            }
                        }
                        points.add(new long[]{base + position, time * scale / 1000000L});
                    }
                }
            }
            int n = points.size();
            offsets = new long[n];
            sizes = new int[n];
            startMs = new long[n];
            for (int i = 0; i < n; i++) {
                offsets[i] = points.get(i)[0];
                startMs[i] = points.get(i)[1];
                sizes[i] = (int) ((i + 1 < n ? points.get(i + 1)[0] : end) - offsets[i]);
            }
        }

        /** One-based number of the segment that holds the time. */
        public int numberAt(long ms) {
            int i = 0;
            while (i + 1 < startMs.length && startMs[i + 1] <= ms) i++;
            return i + 1;
        }
    }

    /** What one request asked for: want is the segment number it gets, 0 for the init. */
    public static final class Request {
        public final boolean video;
        public final long timeMs;
        public final int want;
        public final String url;
        public final byte[] body;
        public final long arrivedMs = System.currentTimeMillis();
        /** Whether its answer carried parts queued by send. */
        public volatile boolean carried;

        Request(boolean video, long timeMs, int want, String url, byte[] body) {
            this.video = video;
            this.timeMs = timeMs;
            this.want = want;
            this.url = url;
            this.body = body;
        }
    }

    private final Map<Integer, Media> media = new HashMap<>();
    /** Live itags and their LiveServer track paths; segment number n is the host's sq n - 1 and starts at (n - 1) x liveMs. */
    private final Map<Integer, String> live = new HashMap<>();
    private LiveServer host;
    private long liveMs;
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    /** Answer status; anything but 200 comes with no body. */
    public volatile int status = 200;
    /** Video segments a video answer carries; an audio answer carries one. */
    public volatile int videoPerAnswer = 1;
    /** Audio segments a video answer carries ahead of its video ones. */
    public volatile int audioInVideo;
    /** Answers carry no media. */
    public volatile boolean empty;
    /** Media answers end inside their last media part. */
    public volatile boolean cut;
    /** Answers to requests wanting this segment number wait until it changes or the server stops. */
    private int hold = -1;
    private boolean stopped;
    private final ByteArrayOutputStream parts = new ByteArrayOutputStream();
    private final ByteArrayOutputStream firstParts = new ByteArrayOutputStream();
    private int headerId;
    private final Loopback server;

    public SabrServer() throws IOException {
        server = new Loopback(exchange -> {
            try {
                answer(exchange);
            } catch (IOException | InterruptedException e) {
                // The client let go of the answer.
            } finally {
                exchange.close();
            }
        });
    }

    public Media add(int itag, byte[] webm) {
        Media m = new Media(webm);
        media.put(itag, m);
        return m;
    }

    /** Streams the host's track NAME live as ITAG, segments of SEGMENTMS; its init is that of the host's first segment. */
    public void live(int itag, LiveServer host, String name, long segmentMs) {
        this.host = host;
        liveMs = segmentMs;
        live.put(itag, "/" + name);
        add(itag, host.segment("/" + name, host.first, host.first));
    }

    public String url() {
        return server.origin() + "/sabr?id=1";
    }

    /** Puts a part at the start of the next answer. */
    public void send(int type, byte[] payload) {
        synchronized (parts) {
            part(parts, type, payload);
        }
    }

    /** Puts a part at the start of the next session's first answer (its request rn=1). */
    public void sendFirst(int type, byte[] payload) {
        synchronized (parts) {
            part(firstParts, type, payload);
        }
    }

    public synchronized void hold(int number) {
        hold = number;
        notifyAll();
    }

    public void stop() {
        synchronized (this) {
            stopped = true;
            notifyAll();
        }
        server.close();
    }

    public List<Request> requests(boolean video, boolean init) {
        List<Request> list = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.video == video && (r.want == 0) == init) list.add(r);
            }
        }
        return list;
    }

    private void answer(HttpExchange exchange) throws IOException, InterruptedException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        ProtoReader request = new ProtoReader(body);
        ProtoReader state = new ProtoReader(request.readBytes(SabrFields.REQUEST_STATE));
        boolean video = state.readVarint(SabrFields.STATE_MODE) == 2;
        long time = state.readVarint(SabrFields.STATE_TIME_MS);
        int itag = itag(request.readBytes(video ? SabrFields.REQUEST_VIDEO_FORMAT : SabrFields.REQUEST_AUDIO_FORMAT));
        int audio = itag(request.readBytes(SabrFields.REQUEST_AUDIO_FORMAT));
        Set<Integer> inited = new HashSet<>();
        for (byte[] format : fields(body, SabrFields.REQUEST_INITIALIZED_FORMATS)) inited.add(itag(format));
        Map<Integer, Integer> last = new HashMap<>();
        for (byte[] range : fields(body, SabrFields.REQUEST_BUFFERED_RANGES)) {
            ProtoReader r = new ProtoReader(range);
            last.put(itag(r.readBytes(SabrFields.RANGE_FORMAT)), (int) r.readVarint(SabrFields.RANGE_LAST));
        }
        String track = live.get(itag);
        int want = !inited.contains(itag) ? 0 : track != null ? (int) (time / liveMs) + 1 : next(itag, last, time);
        Request seen = new Request(video, time, want, exchange.getRequestURI().toString(), body);
        requests.add(seen);
        // A live answer waits for the head to reach its segment (an init's want - 1 is -1) and tells the head.
        int head = track != null ? host.awaitHead(want - 1) : 0;
        if (track != null) exchange.getResponseHeaders().set("X-Head-Seqnum", String.valueOf(head));
        OutputStream held = null;
        synchronized (this) {
            while (hold == want && !stopped) {
                // The answer starts and keeps the line alive with empty parts of type 0, which the client passes over.
                if (held == null) {
                    exchange.sendResponseHeaders(200, 0);
                    held = exchange.getResponseBody();
                }
                wait(500);
                held.write(new byte[]{0, 0});
                held.flush();
            }
        }
        if (held == null && status != 200) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        synchronized (parts) {
            if (exchange.getRequestURI().getQuery().endsWith("&rn=1")) {
                firstParts.writeTo(out);
                firstParts.reset();
            }
            seen.carried = parts.size() > 0;
            parts.writeTo(out);
            parts.reset();
        }
        if (!empty) {
            if (want == 0) {
                Media m = media.get(itag);
                segment(out, itag, true, 0, Arrays.copyOfRange(m.file, 0, m.clusters));
            } else if (track != null) {
                byte[] file = host.segment(track, want - 1, head);
                if (file != null) segment(out, itag, false, want, Arrays.copyOfRange(file, new Media(file).clusters, file.length));
            } else {
                if (video && inited.contains(audio)) {
                    int from = next(audio, last, time);
                    for (int n = from; n < from + audioInVideo; n++) media(out, audio, n);
                }
                int count = video ? videoPerAnswer : 1;
                for (int n = want; n < want + count; n++) media(out, itag, n);
            }
        }
        byte[] answer = out.toByteArray();
        if (cut && want > 0) answer = Arrays.copyOf(answer, answer.length - 4);
        if (held == null) exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
    }

    private int next(int itag, Map<Integer, Integer> last, long time) {
        Integer taken = last.get(itag);
        return taken != null ? taken + 1 : media.get(itag).numberAt(time);
    }

    private void media(ByteArrayOutputStream out, int itag, int number) {
        Media m = media.get(itag);
        if (number > m.offsets.length) return;
        int at = (int) m.offsets[number - 1];
        segment(out, itag, false, number, Arrays.copyOfRange(m.file, at, at + m.sizes[number - 1]));
    }

    private synchronized void segment(ByteArrayOutputStream out, int itag, boolean init, int number, byte[] bytes) {
        int id = headerId = headerId % 100 + 1;
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        Equality.writeVarint(header, SabrFields.HEADER_ID, id);
        Equality.writeVarint(header, SabrFields.HEADER_ITAG, itag);
        Equality.writeVarint(header, SabrFields.HEADER_INIT, init ? 1 : 0);
        Equality.writeVarint(header, SabrFields.HEADER_SEGMENT, number);
        Equality.writeVarint(header, SabrFields.HEADER_LENGTH, bytes.length);
        part(out, SabrFields.PART_MEDIA_HEADER, header.toByteArray());
        byte[] data = new byte[bytes.length + 1];
        data[0] = (byte) id;
        System.arraycopy(bytes, 0, data, 1, bytes.length);
        part(out, SabrFields.PART_MEDIA, data);
        part(out, SabrFields.PART_MEDIA_END, new byte[]{(byte) id});
    }

    private static int itag(byte[] format) {
        return (int) new ProtoReader(format).readVarint(SabrFields.FORMAT_ITAG);
    }

    /** Every value of a length-delimited field, repeated or not. */
    public static List<byte[]> fields(byte[] message, int field) {
        List<byte[]> values = new ArrayList<>();
        int[] at = {0};
        while (at[0] < message.length) {
            long key = varint(message, at);
            int wire = (int) (key & 7);
            if (wire == 0) {
                varint(message, at);
                continue;
            }
            int length = (int) varint(message, at);
            if (key >>> 3 == field) values.add(Arrays.copyOfRange(message, at[0], at[0] + length));
            at[0] += length;
        }
        return values;
    }

    private static long varint(byte[] b, int[] at) {
        long value = 0L;
        for (int shift = 0; ; shift += 7) {
            int c = b[at[0]++] & 0xFF;
            value |= (long) (c & 0x7F) << shift;
            if (c < 0x80) return value;
        }
    }

    /** A part: framing varint type, framing varint length, payload (see SabrFields for the framing). */
    private static void part(ByteArrayOutputStream out, int type, byte[] payload) {
        frame(out, type);
        frame(out, payload.length);
        out.write(payload, 0, payload.length);
    }

    private static void frame(ByteArrayOutputStream out, long value) {
        int size = value < 1 << 7 ? 1 : value < 1 << 14 ? 2 : value < 1 << 21 ? 3 : value < 1 << 28 ? 4 : 5;
        if (size == 5) {
            out.write(0xF0);
            for (int i = 0; i < 4; i++) out.write((int) (value >> 8 * i));
            return;
        }
        int bits = 8 - size;
        out.write(((0xFF00 >> (size - 1)) & 0xFF) | (int) (value & ((1 << bits) - 1)));
        value >>= bits;
        for (int i = 1; i < size; i++, value >>= 8) out.write((int) (value & 0xFF));
    }

    /** An EBML id (marker kept) or size (marker dropped). */
    private static long vint(byte[] b, int[] at, boolean id) {
        int first = b[at[0]] & 0xFF;
        int length = Integer.numberOfLeadingZeros(first) - 23;
        long value = id ? first : first & (0xFF >> length);
        for (int i = 1; i < length; i++) value = value << 8 | (b[at[0] + i] & 0xFF);
        at[0] += length;
        return value;
    }

    /** The elements between from and to, each {id, start, body start, end}. */
    private static List<long[]> children(byte[] b, int from, int to) {
        List<long[]> list = new ArrayList<>();
        int[] at = {from};
        while (at[0] < to) {
            int start = at[0];
            long id = vint(b, at, true);
            long size = vint(b, at, false);
            long end = Math.min(to, at[0] + size);
            list.add(new long[]{id, start, at[0], end});
            at[0] = (int) end;
        }
        return list;
    }

    private static long uint(byte[] b, long[] element) {
        long value = 0L;
        for (int i = (int) element[2]; i < element[3]; i++) value = value << 8 | (b[i] & 0xFF);
        return value;
    }
}
