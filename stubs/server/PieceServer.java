// Stand-in for the protected-pieces host: answers POST ...&sq=N with piece N of a fragmented MP4 in UMP parts on loopback.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.SabrFields;

/**
 * Piece 0 is the file's init (ftyp, moov) followed by a free box naming the piece count and
 * durations in ms, as the piece host writes them; piece n is the file's n-th moof+mdat. A piece
 * told to stall is held 1.5 s before its answer (the client has let go by then).
 */
public final class PieceServer implements AutoCloseable {
    private static final Pattern SQ = Pattern.compile("[?&]sq=(\\d+)");
    private final Loopback server;
    private final Map<String, List<byte[]>> pieces = new ConcurrentHashMap<>();
    private final Map<String, Integer> stalls = new ConcurrentHashMap<>();
    private final Set<String> expired = ConcurrentHashMap.newKeySet();
    private final AtomicInteger keys = new AtomicInteger();
    /** Every request, in order, as "METHOD path?query body-in-hex". */
    public final List<String> requests = new ArrayList<>();

    public PieceServer() throws IOException {
        server = new Loopback(this::handle);
    }

    /** Serves the test resource /media/NAME by pieces at /NAME; without DURATIONS piece 0 names none. */
    public PieceServer put(String name, boolean durations) throws IOException {
        byte[] file;
        try (InputStream in = PieceServer.class.getResourceAsStream("/media/" + name)) {
            file = in.readAllBytes();
        }
        ByteBuffer data = ByteBuffer.wrap(file);
        List<byte[]> list = new ArrayList<>();
        List<Long> lengths = new ArrayList<>();
        long timescale = 1000;
        int init = -1;
        for (int at = 0; at < file.length; ) {
            int size = data.getInt(at);
            String type = new String(file, at + 4, 4, StandardCharsets.ISO_8859_1);
            if (type.equals("moov")) {
                int mdhd = find(file, "mdhd", at, at + size);
                timescale = data.getInt(mdhd + 8 + (file[mdhd + 8] == 1 ? 20 : 12)) & 0xFFFFFFFFL;
            } else if (type.equals("moof")) {
                if (init < 0) {
                    init = at;
                }
                int mdat = at + size;
                lengths.add(fragmentLength(data, at, size));
                list.add(Arrays.copyOfRange(file, at, mdat + data.getInt(mdat)));
                size += data.getInt(mdat);
            }
            at += size;
        }
        StringBuilder text = new StringBuilder("Segment-Count: " + lengths.size() + "\r\nSegment-Durations-Ms: ");
        for (int i = 0; i < lengths.size(); ) {
            long ms = lengths.get(i) * 1000 / timescale;
            int run = 1;
            while (i + run < lengths.size() && lengths.get(i + run) * 1000 / timescale == ms) {
                run++;
            }
            text.append(i > 0 ? "," : "").append(ms).append(run > 1 ? "(r=" + (run - 1) + ")" : "");
            i += run;
        }
        byte[] words = (durations ? text + "\r\n" : "Segment-Count: " + lengths.size() + "\r\n").getBytes(StandardCharsets.ISO_8859_1);
        ByteBuffer zero = ByteBuffer.allocate(init + 8 + words.length);
        zero.put(file, 0, init).putInt(8 + words.length).put("free".getBytes(StandardCharsets.ISO_8859_1)).put(words);
        list.add(0, zero.array());
        pieces.put("/" + name, list);
        return this;
    }

    /** The sum of the sample durations in a moof's first traf (trun's own, else tfhd's default). */
    private static long fragmentLength(ByteBuffer data, int moof, int size) {
        byte[] file = data.array();
        int tfhd = find(file, "tfhd", moof, moof + size);
        int trun = find(file, "trun", moof, moof + size);
        int flags = data.getInt(tfhd + 8) & 0xFFFFFF;
        int at = tfhd + 16 + ((flags & 1) != 0 ? 8 : 0) + ((flags & 2) != 0 ? 4 : 0);
        long fixed = (flags & 8) != 0 ? data.getInt(at) & 0xFFFFFFFFL : 0;
        int runFlags = data.getInt(trun + 8) & 0xFFFFFF;
        int count = data.getInt(trun + 12);
        if ((runFlags & 0x100) == 0) {
            return fixed * count;
        }
        at = trun + 16 + ((runFlags & 1) != 0 ? 4 : 0) + ((runFlags & 4) != 0 ? 4 : 0);
        int entry = 4 * Integer.bitCount(runFlags & 0xF00);
        long sum = 0;
        for (int i = 0; i < count; i++, at += entry) {
            sum += data.getInt(at) & 0xFFFFFFFFL;
        }
        return sum;
    }

    /** The offset of the first box of TYPE inside [from, to), descending into every box. */
    private static int find(byte[] file, String type, int from, int to) {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        for (int at = from + 8; at + 8 <= to; at++) {
            if (Arrays.equals(file, at + 4, at + 8, name, 0, 4)) {
                return at;
            }
        }
        throw new IllegalArgumentException("no " + type);
    }

    /** A fresh signed URL of NAME's pieces (the loader appends "&..."). */
    public String url(String name) {
        return server.origin() + "/" + name + "?id=" + name + "&key=" + keys.incrementAndGet();
    }

    /** Requests by URL are answered 403 from now on. */
    public void expire(String url) {
        expired.add(url.substring(url.indexOf("&key=")) + "&");
    }

    /** How many pieces NAME has, piece 0 included. */
    public int count(String name) {
        return pieces.get("/" + name).size();
    }

    /** The next TIMES requests for piece SQ of NAME get no answer for 1.5 s. */
    public void stall(String name, int sq, int times) {
        stalls.put("/" + name + " " + sq, times);
    }

    /** The requests, so far, for piece SQ of NAME. */
    public List<String> asked(String name, int sq) {
        List<String> found = new ArrayList<>();
        synchronized (requests) {
            for (String request : requests) {
                Matcher m = SQ.matcher(request);
                if (request.contains(" /" + name + "?") && m.find() && Integer.parseInt(m.group(1)) == sq) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        byte[] body = ex.getRequestBody().readAllBytes();
        StringBuilder hex = new StringBuilder();
        for (byte b : body) {
            hex.append(String.format("%02x", b));
        }
        synchronized (requests) {
            requests.add(ex.getRequestMethod() + " " + path + "?" + query + " " + hex);
        }
        Matcher m = SQ.matcher("?" + query);
        List<byte[]> list = pieces.get(path);
        int sq = m.find() ? Integer.parseInt(m.group(1)) : -1;
        boolean expiredKey = expired.stream().anyMatch(key -> query.contains(key));
        if (expiredKey || list == null || sq < 0 || sq >= list.size() || !ex.getRequestMethod().equals("POST")) {
            ex.sendResponseHeaders(expiredKey ? 403 : 404, -1);
            ex.close();
            return;
        }
        if (stalls.computeIfPresent(path + " " + sq, (key, times) -> times - 1) != null) {
            stalls.remove(path + " " + sq, 0);
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                return;
            }
        }
        // A media header part (20) that the client skips, then the media part (21): header id, bytes.
        byte[] piece = list.get(sq);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        part(out, SabrFields.PART_MEDIA_HEADER, new byte[] {8, 0, 16, (byte) sq});
        varint(out, SabrFields.PART_MEDIA);
        varint(out, piece.length + 1);
        out.write(0);
        out.write(piece, 0, piece.length);
        try {
            ex.getResponseHeaders().set("Content-Type", "application/vnd.yt-ump");
            ex.sendResponseHeaders(200, out.size());
            ex.getResponseBody().write(out.toByteArray());
        } catch (IOException gone) {
            // The client let go of a stalled piece.
        }
        ex.close();
    }

    private static void part(ByteArrayOutputStream out, int type, byte[] payload) {
        varint(out, type);
        varint(out, payload.length);
        out.write(payload, 0, payload.length);
    }

    /** UMP's varint: the count of leading one bits in the first byte says how many bytes follow. */
    private static void varint(ByteArrayOutputStream out, long value) {
        int size = value < 0x80 ? 1 : value < 1 << 14 ? 2 : value < 1 << 21 ? 3 : value < 1 << 28 ? 4 : 5;
        if (size == 5) {
            out.write(0xF0);
        } else {
            out.write((int) ((0xFF << (9 - size) & 0xFF) | value & (1 << (8 - size)) - 1));
            value >>= 8 - size;
        }
        for (int i = 1; i < size; i++, value >>= 8) {
            out.write((int) (value & 0xFF));
        }
    }

    @Override
    public void close() {
        server.close();
    }
}
