/*
 * Plays two WebM tracks through the SABR path against a local SabrServer. The server answers with
 * protobuf parts, can queue control and error parts, can hold, cut or empty its answers, and logs
 * every request with its want, time and body. Each load names both tracks' init and index ranges
 * and a sabr object holding the server URL. The tests then check the reports on the page, and
 * decode the logged requests to see what the session sent.
 */
package io.yash.meetube.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SabrServer;
import unnamed.Equality;
import unnamed.ProtoReader;
import unnamed.SabrFields;
import unnamed.VideoSession;

/** A load with sabr plays through VideoSession, SabrStream and SabrDataSource against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SabrTest {
    /**
     * Used as the itags of the video and audio tracks, both for the server's media and in the load
     * message.
     */
    static final int V = 278, A = 251;
    SabrServer server;
    SabrServer.Media v;
    SabrServer.Media a;
    Harness h;

    @Before
    public void setUp() throws Exception {
        server = new SabrServer();
        v = server.add(V, read("sabr/v.webm"));
        a = server.add(A, read("sabr/a.webm"));
        h = Harness.launch();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static byte[] read(String name) throws Exception {
        try (InputStream in = SabrTest.class.getResourceAsStream("/media/" + name)) {
            return in.readAllBytes();
        }
    }

    /**
     * Only the ranges vary: init covers 0 to cues - 1 of the media, and index covers cues to
     * clusters - 1. For example, cues 3 and clusters 9 give init [0, 2] and index [3, 8].
     */
    static JSONObject track(SabrServer.Media m, int itag, String mime) throws Exception {
        return new JSONObject().put("mime", mime).put("itag", itag).put("lmt", "1700000000")
                .put("width", 160).put("height", 120).put("fps", 30).put("bitrate", 60000)
                .put("init", new JSONArray().put(0).put(m.cues - 1))
                .put("index", new JSONArray().put(m.cues).put(m.clusters - 1));
    }

    /** The page's load of both test tracks through SABR, starting at AT seconds. */
    void load(double at) throws Exception {
        JSONObject sabr = new JSONObject().put("url", server.url())
                .put("config", Base64.encodeToString(new byte[]{1, 2, 3}, Base64.URL_SAFE | Base64.NO_WRAP))
                .put("client", new JSONObject().put("hl", "en").put("make", "Test"));
        // The key is this session's own id, and v 0 and a 0 pick the single track of each kind.
        h.load(new JSONObject().put("key", h.video.sessionId).put("g", 1).put("v", 0).put("a", 0)
                .put("length", 4.0).put("at", at).put("sabr", sabr)
                .put("video", new JSONArray().put(track(v, V, "video/webm; codecs=\"vp9\"")))
                .put("audio", new JSONArray().put(track(a, A, "audio/webm; codecs=\"opus\""))).toString());
    }

    static List<Integer> wants(List<SabrServer.Request> requests) {
        List<Integer> list = new ArrayList<>();
        for (SabrServer.Request r : requests) list.add(r.want);
        return list;
    }

    /** Init and index from the answers, segments by number, two a video answer, audio carried in video answers. */
    @Test
    public void playsFromSegmentsByNumber() throws Exception {
        // With two video segments per answer, the video requests want 1, 3, 5 and 7. With audio
        // carried in video answers, the audio needs fewer requests than it has segments.
        server.videoPerAnswer = 2;
        server.audioInVideo = 3;
        load(0);
        h.report("the end", r -> r.optInt("st") == 4);
        VideoSession session = h.video.sabrSession;
        // The index built for each track has one start per segment, matching the count of the
        // media's offsets.
        assertEquals(v.offsets.length, session.trackIndex.get(h.video.videoTracks.get(0)).starts.length);
        assertEquals(a.offsets.length, session.trackIndex.get(h.video.audioTracks.get(0)).starts.length);
        assertEquals(1, server.requests(true, true).size());
        assertEquals(1, server.requests(false, true).size());
        assertEquals(List.of(1, 3, 5, 7), wants(server.requests(true, false)));
        assertTrue(server.requests(false, false).size() < a.offsets.length);
    }

    /**
     * Builds a protobuf message with one varint field followed by one bytes field, using
     * Equality's writers.
     */
    static byte[] message(int field, long value, int bytesField, byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Equality.writeVarint(out, field, value);
        Equality.writeBytes(out, bytesField, bytes);
        return out.toByteArray();
    }

    /** Parts 35 (payload, backoff), 43, 57 and 59 change what later requests send; the new url reaches the page once. */
    @Test
    public void controlPartsChangeTheSession() throws Exception {
        // moved differs from the server URL only in id=2, so the path of the last request shows
        // that the redirect was followed.
        String moved = server.url().replace("id=1", "id=2");
        server.sendFirst(SabrFields.PART_NEXT_REQUEST_POLICY, message(0, 0, SabrFields.POLICY_PAYLOAD, new byte[]{42}));
        server.sendFirst(SabrFields.PART_REDIRECT, message(0, 0, SabrFields.REDIRECT_URL, moved.getBytes()));
        ByteArrayOutputStream update = new ByteArrayOutputStream();
        Equality.writeVarint(update, SabrFields.UPDATE_ID, 5);
        Equality.writeBytes(update, SabrFields.UPDATE_DATA, new byte[]{5});
        // Entry 5 sets the send-back flag and entry 6 does not. So before any policy arrives, a
        // request sends 5 back, lists 6 as dropped, and echoes payload 42.
        Equality.writeVarint(update, SabrFields.UPDATE_SEND_BACK, 1);
        server.sendFirst(SabrFields.PART_CONTEXT_UPDATE, update.toByteArray());
        server.sendFirst(SabrFields.PART_CONTEXT_UPDATE, message(SabrFields.UPDATE_ID, 6, SabrFields.UPDATE_DATA, new byte[]{6}));
        load(0);
        String before = "payload=[42] sent=5:[5] dropped=[6]";
        h.until("a request with both entries", () -> {
            // The requests list is read under its own lock, as in count, because the server adds
            // to it while the player runs.
            synchronized (server.requests) {
                for (SabrServer.Request q : server.requests) if (before.equals(context(q))) return true;
            }
            return false;
        });
        ByteArrayOutputStream policy = new ByteArrayOutputStream();
        Equality.writeVarint(policy, SabrFields.POLICY_ALLOW, 6);
        Equality.writeVarint(policy, SabrFields.POLICY_DISCARD, 5);
        // The context policy allows 6 and discards 5, so the final context sends 6 and drops
        // nothing. The 5000 ms backoff must hold the next request by more than 2000 ms.
        server.send(SabrFields.PART_CONTEXT_POLICY, policy.toByteArray());
        server.send(SabrFields.PART_NEXT_REQUEST_POLICY, message(SabrFields.POLICY_BACKOFF_MS, 5000, 0, null));
        h.report("the end", r -> r.optInt("st") == 4);
        SabrServer.Request backoff = null;
        SabrServer.Request next = null;
        // Takes the first request marked carried, then the first later request with the same video
        // flag.
        for (SabrServer.Request q : server.requests) {
            if (backoff == null) {
                if (q.carried) backoff = q;
            } else if (next == null && q.video == backoff.video) {
                next = q;
            }
        }
        assertTrue(next.arrivedMs - backoff.arrivedMs > 2000);
        int urls = 0;
        for (JSONObject r : h.reports) {
            if (r.has("url")) {
                urls++;
                assertEquals(moved, r.getString("url"));
            }
        }
        // Exactly one report carries url, and its value is the moved URL.
        assertEquals(1, urls);
        SabrServer.Request last = server.requests.get(server.requests.size() - 1);
        assertTrue(last.url, last.url.startsWith("/sabr?id=2&rn="));
        assertEquals("payload=[42] sent=6:[6] dropped=[]", context(last));
    }

    /** The streamer context of a request: the echoed payload, the entries sent back and the ids to drop. */
    static String context(SabrServer.Request request) {
        // Reads the streamer context field out of the request body, then formats the payload, each
        // sent entry as id:data, and the dropped list.
        ProtoReader context = new ProtoReader(new ProtoReader(request.body).readBytes(SabrFields.REQUEST_STREAMER_CONTEXT));
        StringBuilder s = new StringBuilder("payload=").append(Arrays.toString(context.readBytes(SabrFields.CONTEXT_PAYLOAD))).append(" sent=");
        for (byte[] entry : SabrServer.fields(context.data, SabrFields.CONTEXT_SENT)) {
            ProtoReader e = new ProtoReader(entry);
            s.append(e.readVarint(SabrFields.SENT_ID)).append(':').append(Arrays.toString(e.readBytes(SabrFields.SENT_DATA))).append(' ');
        }
        return s.append("dropped=").append(context.readList(SabrFields.CONTEXT_DROPPED)).toString();
    }

    /** The server's error text (44), a reload token (46) and protection status 3 (58) each end the load with err/text. */
    @Test
    public void serverPartsEndTheLoad() throws Exception {
        // Three loads in a row each meet one queued part. The error text ends the first as sabr
        // busy, the reload part ends the second as expired with its token on a report, and
        // protection status 3 ends the third as protection.
        server.sendFirst(SabrFields.PART_ERROR, "busy".getBytes());
        load(0);
        JSONObject r = h.report("the server's error", x -> x.has("err"));
        assertEquals("sabr busy", r.getString("err"));
        assertEquals("the server's error", r.getString("text"));

        server.sendFirst(SabrFields.PART_RELOAD, message(0, 0, SabrFields.RELOAD_DETAILS,
                message(0, 0, SabrFields.RELOAD_TOKEN, "t0k".getBytes())));
        // from marks where the second load's reports begin, so the token search skips the first
        // load's reports.
        int from = h.reports.size();
        load(0);
        r = h.report("the reload", x -> x.has("err"));
        assertEquals("expired", r.getString("err"));
        boolean token = false;
        for (JSONObject x : h.reports.subList(from, h.reports.size())) token |= "t0k".equals(x.optString("token"));
        assertTrue(token);

        server.sendFirst(SabrFields.PART_PROTECTION, message(SabrFields.PROTECTION_STATUS, 3, 0, null));
        load(0);
        assertEquals("protection", h.report("the protection status", x -> x.has("err")).getString("err"));
    }

    /** A 403 is expired, a cut answer is an error, and answers with nothing give sabr nothing came. */
    @Test
    public void failedAnswersReachThePage() throws Exception {
        // Each server fault is set for one load and reset before the next, so only that load meets
        // it.
        server.status = 403;
        load(0);
        JSONObject r = h.report("the 403", x -> x.has("err"));
        assertEquals("expired", r.getString("err"));
        assertEquals("sabr answer 403", r.getString("text"));
        server.status = 200;

        server.cut = true;
        load(0);
        r = h.report("the cut answer", x -> x.has("err"));
        assertTrue(r.getString("text"), r.getString("text").contains("SabrTruncatedException"));
        server.cut = false;

        server.empty = true;
        load(0);
        r = h.report("nothing came", x -> x.has("err"));
        assertEquals("sabr nothing came", r.getString("err"));
        assertEquals("6 answers with nothing new", r.getString("text"));
    }

    /** The tick tells the session the paused position, and a seek asks from the new time, letting go of the held request. */
    @Test
    public void tickAndSeekMoveTheServerTime() throws Exception {
        server.hold(4);
        load(0);
        h.report("playing at 1 s", r -> r.optDouble("pos") >= 1.0);
        h.bridge.pause(1);
        h.report("paused", r -> r.optInt("pw") == 0 && r.optInt("pl") == 0);
        // pos is a one-cell array so the lambda can keep the previous report's position. The wait
        // ends when two reports in a row share a position, which is the settled paused time.
        double[] pos = {-1};
        h.report("the same position twice", r -> {
            boolean same = r.optDouble("pos") == pos[0];
            pos[0] = r.optDouble("pos");
            return same;
        });
        // Converted to milliseconds; a paused position of 1.234 s gives 1234.
        long at = Math.round(pos[0] * 1000);
        server.hold(6);
        h.until("both readers asking for 6", () -> count(6, -1) >= 2);
        assertTrue(at >= 1000);
        assertTrue(count(5, -1) >= 2);
        // Every request wanting 5 carries the paused time, so the tick told the session where
        // playback stopped.
        assertEquals(count(5, -1), count(5, at));
        h.bridge.seek(3.2, 1);
        // After the seek to 3.2 s, both readers ask for 7 with time 3200.
        h.until("both readers asking from 3.2 s", () -> count(7, 3200) >= 2);
        h.bridge.play(1);
        h.report("the end", r -> r.optInt("st") == 4);
    }

    /**
     * A negative timeMs matches requests at any time.
     */
    int count(int want, long timeMs) {
        int n = 0;
        synchronized (server.requests) {
            for (SabrServer.Request q : server.requests) {
                if (q.want == want && (timeMs < 0 || q.timeMs == timeMs)) n++;
            }
        }
        return n;
    }

    /** Each video answer gives one bandwidth sample, its first segment's bytes, on the page as dl. */
    @Test
    public void bandwidthSamplesReachThePage() throws Exception {
        load(0);
        h.report("the end", r -> r.optInt("st") == 4);
        List<Long> sizes = new ArrayList<>();
        for (int size : v.sizes) sizes.add((long) size);
        int samples = 0;
        // Each sample's first value must equal the byte size of some video segment. The samples
        // must number as many as the requests counted by requests(true, false).
        for (JSONObject r : h.reports) {
            JSONArray dl = r.optJSONArray("dl");
            for (int i = 0; dl != null && i < dl.length(); i++, samples++) {
                assertTrue(dl.toString(), sizes.contains(dl.getJSONArray(i).getLong(0)));
            }
        }
        assertEquals(server.requests(true, false).size(), samples);
    }
}
