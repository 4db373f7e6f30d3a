package io.yash.meetube.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LiveServer;
import server.SabrServer;
import unnamed.FrameTimeline;

/**
 * Live loads against the live stand-in: segments 100..107 of 1 s each (media times 0..8 s),
 * the timeline numbering the live edge from 3660 (one hour and a minute of 1 s steps).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private LiveServer host;
    private Harness h;

    @After
    public void close() {
        if (host != null) host.close();
    }

    private static LiveServer serve() throws IOException {
        return new LiveServer(100, 105).put("v").put("a");
    }

    /** Launches the app with the live host (head 105; ended if the page's LIVE object says over) and loads the stream. */
    private void load(String live) throws Exception {
        load(live, null);
    }

    /** The same, through SABR's live session when SABR is given (itags 278 and 251). */
    private void load(String live, SabrServer sabr) throws Exception {
        if (host == null) host = serve();
        if (live.contains("over")) host.end();
        h = Harness.launch();
        JSONObject message = new JSONObject().put("key", h.video.sessionId).put("g", 1).put("v", 0).put("a", 0)
                .put("live", new JSONObject(live))
                .put("video", new JSONArray().put(new JSONObject().put("mime", "video/webm; codecs=\"vp9\"").put("itag", 278)
                        .put("url", host.url("v")).put("width", 96).put("height", 64).put("fps", 10).put("bitrate", 40000)))
                .put("audio", new JSONArray().put(new JSONObject().put("mime", "audio/webm; codecs=\"opus\"").put("itag", 251)
                        .put("url", host.url("a")).put("bitrate", 12000)));
        if (sabr != null) {
            message.put("sabr", new JSONObject().put("url", sabr.url()).put("config", "AQID").put("client", new JSONObject()));
        }
        h.load(message.toString());
    }

    private List<String> segmentRequests() {
        List<String> list = new ArrayList<>();
        synchronized (host.requests) {
            for (String r : host.requests) {
                if (r.contains("&sq=")) list.add(r);
            }
        }
        return list;
    }

    @Test
    public void aLiveLoadStartsNearTheHeadAndLinesSamplesUpOnTheTimeline() throws Exception {
        load("{segment:1}");
        h.report("two seconds played", r -> r.optDouble("pos") >= 3662);
        // The head is asked of audio track 0 without a segment number; play starts three back from it.
        assertEquals("/a?live=1", host.requests.get(0));
        List<String> asked = segmentRequests();
        assertTrue(asked.toString(), asked.subList(0, 2).containsAll(List.of("/v?live=1&sq=102", "/a?live=1&sq=102")));
        assertTrue(asked.toString(), asked.containsAll(List.of("/v?live=1&sq=103", "/a?live=1&sq=103", "/v?live=1&sq=104")));
        assertAnchored();
        assertFalse(h.last().has("err"));
    }

    /** Each loaded segment's first frame lands on its step of the timeline (segment 102 at 3660 s). */
    private void assertAnchored() {
        FrameTimeline timeline = h.video.liveTimeline;
        Map<Integer, Long> anchors;
        synchronized (timeline) {
            anchors = new TreeMap<>(timeline.timestamps);
        }
        assertTrue(anchors.toString(), anchors.size() >= 2);
        for (Map.Entry<Integer, Long> e : anchors.entrySet()) {
            assertEquals(anchors.toString(), e.getKey() * 1000000L, (long) e.getValue(), 20000);
        }
    }

    @Test
    public void aLiveLoadWithSabrTakesTheHeadAndTheSegmentsFromTheSession() throws Exception {
        SabrServer sabr = new SabrServer();
        try {
            host = serve();
            sabr.live(278, host, "v", 1000);
            sabr.live(251, host, "a", 1000);
            load("{segment:1}", sabr);
            h.report("two seconds played", r -> r.optDouble("pos") >= 3662);
            // The head (105) comes with the answer to the first ask, the video init; play starts three back from it
            // (segment 102, SABR number 103), and every segment is asked of the session, none of the live host.
            assertEquals(0, sabr.requests.get(0).want);
            assertEquals(105, h.video.liveTimeline.lastIndex);
            for (boolean video : new boolean[] {true, false}) {
                List<Integer> wants = new ArrayList<>();
                for (SabrServer.Request r : sabr.requests(video, false)) wants.add(r.want);
                assertEquals(wants.toString(), 103, (int) wants.get(0));
                assertTrue(wants.toString(), wants.contains(104));
            }
            assertTrue(host.requests.toString(), host.requests.isEmpty());
            assertAnchored();
            assertFalse(h.last().has("err"));
        } finally {
            sabr.stop();
        }
    }

    @Test
    public void anEndedStreamReportsItsWindowAndPausesAtTheStallPoint() throws Exception {
        load("{segment:1,dvr:6,over:true}");
        JSONObject r = h.report("the stall point", x -> x.optInt("st") == 4);
        // live: [window start, window end, both tracks read past the head, over]: segments 101..105.
        JSONArray live = r.getJSONArray("live");
        assertEquals(3660, live.getDouble(0), 0.01);
        assertEquals(3665, live.getDouble(1), 0.01);
        assertEquals(1, live.getInt(2));
        assertEquals(1, live.getInt(3));
        // It stops in the last segment, past the stall estimate, while the player still has media.
        double stall = h.video.liveTimeline.getEstimatedStallTime() / 1e6;
        assertTrue(r.toString(), r.getDouble("pos") >= Math.max(stall, 3664) && r.getDouble("pos") < live.getDouble(1));
        assertEquals(1, r.getInt("pw"));
        assertFalse(h.video.player.getPlayWhenReady());
        for (JSONObject x : h.reports) {
            if (x.has("live") && x.getJSONArray("live").getDouble(1) > 0) {
                assertTrue(x.toString(), x.getDouble("buf") <= x.getJSONArray("live").getDouble(1));
            }
            assertFalse(x.toString(), x.has("err"));
        }
    }

    @Test
    public void aStreamThePageEndsWhileWaitingPastItsHeadStopsAtTheStallPoint() throws Exception {
        load("{segment:1,dvr:6}");
        // Loading runs on its own; the clock stands still until both tracks wait past the head.
        for (int i = 0; !segmentRequests().containsAll(List.of("/v?live=1&sq=106", "/a?live=1&sq=106")); i++) {
            assertTrue(segmentRequests().toString(), i < 6000);
            Thread.sleep(10);
        }
        // The page learns the stream is over: the held requests are let go and segment 105 (3663 s) is the last.
        h.bridge.over();
        JSONObject r = h.report("the stall point", x -> x.optInt("st") == 4);
        assertEquals(1, r.getJSONArray("live").getInt(3));
        assertTrue(r.toString(), r.getDouble("pos") >= 3663 && r.getDouble("pos") < 3664);
        // The let-go loads past the head end there instead of failing on: standing a while does not break a seek back.
        h.idle(4500);
        standsAgainAfterASeekBack(106);
        assertEquals(1, segmentRequests().stream().filter("/v?live=1&sq=106"::equals).count());
    }

    @Test
    public void aSeekIsClampedToTheLiveWindow() throws Exception {
        load("{segment:1,dvr:6,over:true}");
        h.report("playing", r -> r.optInt("pl") == 1);
        // The window is segments 101..105; a seek lands at most on the last one's start.
        h.bridge.seek(9000, 0);
        assertEquals(3664.0, h.report("seek past the end", r -> r.optDouble("pos") > 3662).getDouble("pos"), 0.05);
        h.bridge.seek(60, 0);
        assertEquals(3660.0, h.report("seek before the start", r -> r.optDouble("pos") < 3662).getDouble("pos"), 0.05);
    }

    @Test
    public void anEndedStreamStandingAtItsStallPointPlaysASeekBackAndStopsAgain() throws Exception {
        load("{segment:1,dvr:6,over:true}");
        h.report("the stall point", x -> x.optInt("st") == 4);
        h.idle(4500);
        standsAgainAfterASeekBack(105);
    }

    /** A seek back plays from the clamped time and stops at the stall point again, with no error and nothing past LAST asked. */
    private void standsAgainAfterASeekBack(int last) throws Exception {
        h.bridge.seek(3661.7, 0);
        assertEquals(3661.0, h.report("the seek", r -> r.optDouble("pos") < 3662).getDouble("pos"), 0.05);
        h.report("played on", r -> r.optInt("pl") == 1 && r.optDouble("pos") > 3661.5);
        h.report("the stall point again", x -> x.optInt("st") == 4);
        for (JSONObject x : h.reports) {
            assertFalse(x.toString(), x.has("err"));
        }
        for (String r : segmentRequests()) {
            assertTrue(r, Integer.parseInt(r.substring(r.indexOf("sq=") + 3)) <= last);
        }
    }

    @Test
    public void aForbiddenSegmentIsReportedStaleAndRetried() throws Exception {
        host = serve();
        host.failStatus = 403;
        host.failCount = 1;
        load("{segment:1}");
        h.report("stale", r -> r.has("stale"));
        h.report("played on", r -> r.optDouble("pos") >= 3662);
        List<String> asked = segmentRequests();
        assertEquals(asked.toString(), 2, asked.stream().filter(asked.get(0)::equals).count());
    }

    @Test
    public void anAnswerWithoutDataEndsItsSegmentAndPlaysOn() throws Exception {
        host = serve();
        host.failStatus = 200;
        host.failCount = 1;
        load("{segment:1}");
        h.report("played on", r -> r.optDouble("pos") >= 3662);
        assertFalse(h.last().has("err"));
    }

    @Test
    public void aRunningStreamWaitingPastItsHeadStandsThenPlaysOn() throws Exception {
        load("{segment:1}");
        h.until("a wait past the head", () -> segmentRequests().contains("/v?live=1&sq=106"));
        h.report("stands", r -> r.has("stands"));
        // Two more segments: after a stall the player starts again with a second in hand.
        host.setHead(107);
        h.report("played on", r -> r.optDouble("pos") > 3664.5);
    }
}
