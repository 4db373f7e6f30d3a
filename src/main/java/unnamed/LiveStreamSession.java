/*
 * The SABR session of a live stream (live + sabr in the load JSON), which LiveDataSource asks for
 * the head and for whole segments. Each ask is one POST to the SABR URL in the on-demand request
 * format, for one format and one segment: the wanted segment is named by timeMs = index x segment
 * length and, one-based, by the answer's media header (segmentNumber = index + 1); the init is
 * asked with no segment and comes back as a header with hasInit. The answer's X-Head-Seqnum header
 * tells the live head, as on the plain live path. Segments are handed back with their format's init
 * in front, because live tracks carry no separate init (ChunkSource). Redirects (part 43), the
 * echoed payload and backoff (part 35), server errors (part 44) and answers without the segment
 * are handled as SabrStream does.
 */
package unnamed;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LiveStreamSession {
    public static final String HEAD_HEADER = "X-Head-Seqnum";

    public final String userAgent;
    public final byte[] config;
    public final JSONObject client;
    public final long segmentMs;
    public volatile String url;
    public StreamRepresentation videoRep;
    public StreamRepresentation audioRep;
    public final HashMap<StreamRepresentation, byte[]> inits = new HashMap<>();
    public byte[] payload;
    public long backoffMs;
    public int requestCount;
    public volatile int head = -1;
    public String pendingUrl;

    public LiveStreamSession(String userAgent, JSONObject sabr, StreamRepresentation video, StreamRepresentation audio, double segmentSeconds) throws JSONException {
        this.userAgent = userAgent;
        this.url = sabr.getString("url");
        this.config = Base64.decode(sabr.getString("config").replace('-', '+').replace('_', '/'), Base64.DEFAULT);
        this.client = sabr.getJSONObject("client");
        this.videoRep = video;
        this.audioRep = audio;
        this.segmentMs = Math.round(segmentSeconds * 1000.0);
    }

    /** The live head index, from the answer to the video init. */
    public final int fetchHead(SegmentRequest request) throws IOException {
        StreamRepresentation rep;
        synchronized (this) {
            rep = videoRep;
        }
        initOf(rep, request);
        int known = head;
        if (known < 0) {
            throw new IOException("live: no head told");
        }
        return known;
    }

    /** Segment segmentIndex (server numbering) of the video or audio format, init in front. */
    public final byte[] fetchBytes(boolean isVideo, int segmentIndex, boolean atOrBeforeHead, SegmentRequest request) throws IOException {
        StreamRepresentation rep;
        synchronized (this) {
            rep = isVideo ? videoRep : audioRep;
        }
        byte[] init = initOf(rep, request);
        byte[] media = fetch(rep, segmentIndex, atOrBeforeHead, request);
        byte[] whole = new byte[init.length + media.length];
        System.arraycopy(init, 0, whole, 0, init.length);
        System.arraycopy(media, 0, whole, init.length, media.length);
        return whole;
    }

    public final byte[] initOf(StreamRepresentation rep, SegmentRequest request) throws IOException {
        synchronized (this) {
            byte[] init = inits.get(rep);
            if (init != null) {
                return init;
            }
        }
        byte[] init = fetch(rep, -1, true, request);
        synchronized (this) {
            inits.put(rep, init);
        }
        return init;
    }

    public final byte[] buildRequest(StreamRepresentation rep, int segmentIndex) {
        DeviceInfo info = new DeviceInfo();
        synchronized (this) {
            info.timeMs = Math.max(0, segmentIndex) * segmentMs;
            info.mode = rep.isVideo ? 2 : 1;
            info.videoContext = VideoSession.createContext(videoRep);
            info.audioContext = VideoSession.createContext(audioRep);
            info.videoHeight = videoRep.height;
            info.audioTrack = audioRep.track;
            info.audioDynamicRange = audioRep.dynamicRangeCompressed;
            // Formats whose init is held are listed, so an init ask names the one it lacks.
            for (StreamRepresentation held : inits.keySet()) {
                if (held == videoRep || held == audioRep) {
                    info.contexts.add(VideoSession.createContext(held));
                }
            }
            info.clientInfo = config;
            VideoSession.fillClientInfo(info, client);
            info.payload = payload;
        }
        return Equality.encode(info);
    }

    /**
     * Asks until an answer carries the segment (segmentIndex -1: the init). An answer without it
     * is followed by a wait of max(the server's backoff, 1 s per such answer in a row); the sixth
     * in a row fails, as on demand.
     */
    public final byte[] fetch(StreamRepresentation rep, int segmentIndex, boolean atOrBeforeHead, SegmentRequest request) throws IOException {
        for (int empty = 1; ; empty++) {
            byte[] bytes = ask(rep, segmentIndex, atOrBeforeHead, request);
            if (bytes.length > 0) {
                return bytes;
            }
            if (empty >= 6) {
                throw new SabrException("sabr nothing came", empty + " answers with nothing new");
            }
            long delay;
            synchronized (this) {
                delay = Math.max(backoffMs, 1000L * empty);
            }
            synchronized (request) {
                try {
                    if (!request.canceled) {
                        request.wait(delay);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("live: let go");
                }
            }
        }
    }

    /** One ask; an answer without the segment gives no bytes. */
    public final byte[] ask(StreamRepresentation rep, int segmentIndex, boolean atOrBeforeHead, SegmentRequest request) throws IOException {
        byte[] body = buildRequest(rep, segmentIndex);
        String requestUrl;
        synchronized (this) {
            requestCount++;
            requestUrl = StreamUrls.rewriteUrl(url) + "&rn=" + requestCount;
        }
        // Asks past the known head may wait for the segment to be made, so they use the client
        // with the longer timeouts, and their failures are not held against the host.
        Call call = StreamUrls.newCall(requestUrl, userAgent, !atOrBeforeHead);
        request.call = call;
        try {
            if (request.canceled) {
                throw new InterruptedIOException("live: let go");
            }
            call.request.method("POST", Payload.create(6, StreamUrls.PROTOBUF_MEDIA_TYPE, body));
            call.request.header("Origin", "https://www.youtube.com");
            call.request.header("Referer", "https://www.youtube.com/");
            int code;
            try {
                code = call.execute();
            } catch (IOException e) {
                if (request.canceled) {
                    throw e;
                }
                throw StreamUrls.handleThrottleError(requestUrl, e, atOrBeforeHead);
            }
            if (code == 403) {
                throw new SabrException("expired", "sabr answer 403");
            }
            if (code < 200 || code >= 300) {
                throw new IOException("sabr answer " + code);
            }
            String told = Response.header(call.response, HEAD_HEADER);
            if (told != null) {
                try {
                    int index = Integer.parseInt(told.trim());
                    if (index > head) {
                        head = index;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            return readAnswer(new BufferedInputStream(call.response.body.source().inputStream(), 16384), rep, segmentIndex);
        } finally {
            request.call = null;
            call.cancel();
        }
    }

    public final byte[] readAnswer(InputStream in, StreamRepresentation rep, int segmentIndex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] scratch = new byte[16384];
        int wanted = -1;
        String error = "";
        while (true) {
            long type = Equality.readVarint(in);
            if (type < 0) {
                break;
            }
            long length = Equality.readVarint(in);
            if (length < 0) {
                throw new SabrTruncatedException("live: the answer ends inside a part's size");
            }
            if (type == SabrFields.PART_MEDIA && wanted >= 0 && length > 0) {
                int id = in.read();
                if (id < 0) {
                    throw new SabrTruncatedException("live: the answer ends inside a media part");
                }
                if (id != wanted) {
                    Equality.skipBytes(in, length - 1, scratch);
                    continue;
                }
                long left = length - 1;
                while (left > 0) {
                    int read = in.read(scratch, 0, (int) Math.min(scratch.length, left));
                    if (read < 0) {
                        throw new SabrTruncatedException("live: the answer ends inside a media part");
                    }
                    out.write(scratch, 0, read);
                    left -= read;
                }
                continue;
            }
            if (length > 1048576) {
                Equality.skipBytes(in, length, scratch);
                continue;
            }
            byte[] part = readFully(in, (int) length);
            if (type == SabrFields.PART_MEDIA_HEADER) {
                SegmentHeader header = new SegmentHeader(part);
                boolean match = header.formatId == rep.itag
                        && (segmentIndex < 0 ? header.hasInit : !header.hasInit && header.segmentNumber == segmentIndex + 1);
                if (match && wanted < 0) {
                    wanted = header.headerId;
                }
            } else if (type == SabrFields.PART_MEDIA_END) {
                if (wanted >= 0 && (part.length > 0 ? part[0] & 0xff : -1) == wanted) {
                    return out.toByteArray();
                }
            } else if (type == SabrFields.PART_NEXT_REQUEST_POLICY) {
                ProtoReader policy = new ProtoReader(part);
                byte[] echoed = policy.readBytes(SabrFields.POLICY_PAYLOAD);
                synchronized (this) {
                    backoffMs = policy.readVarint(SabrFields.POLICY_BACKOFF_MS);
                    if (echoed != null) {
                        payload = echoed;
                    }
                }
            } else if (type == SabrFields.PART_REDIRECT) {
                String moved = new ProtoReader(part).readString(SabrFields.REDIRECT_URL);
                if (!moved.isEmpty()) {
                    synchronized (this) {
                        url = moved;
                        pendingUrl = moved;
                    }
                }
            } else if (type == SabrFields.PART_ERROR) {
                error = Equality.toText(part);
            }
        }
        if (!error.isEmpty()) {
            throw new SabrException("sabr " + error, "the server's error");
        }
        if (wanted >= 0) {
            throw new SabrTruncatedException("live: the answer ends inside a segment");
        }
        return new byte[0];
    }

    public static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int done = 0;
        while (done < length) {
            int read = in.read(bytes, done, length - done);
            if (read < 0) {
                throw new EOFException("live: the answer ends inside a part");
            }
            done += read;
        }
        return bytes;
    }

    /** The head and the requests made so far, and a new SABR URL once. */
    public final synchronized void appendDebug(StringBuilder out) {
        out.append(",tuner:[").append(head).append(',').append(requestCount).append(']');
        if (pendingUrl != null) {
            out.append(",url:").append(org.json.JSONObject.quote(pendingUrl));
            pendingUrl = null;
        }
    }
}
