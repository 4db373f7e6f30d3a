/*
 * Plays protected MP4 pieces from a local PieceServer through loads that carry a drm object, and
 * takes the page's side of licensing. Licence requests are read out of the scripts the app ran and
 * answered through the bridge's licensed call. Each test sets up the server first: whether a
 * file's piece 0 names piece lengths, which pieces stall, and which URLs expire. The server's
 * per-piece log of requests then backs the asserts.
 */
package io.yash.meetube.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaDrm;
import android.util.Base64;

import device.DeviceDrm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import server.PieceServer;
import unnamed.StreamRepresentation;

/** A load with drm plays protected pieces and relays licence requests to the page. */
@RunWith(RobolectricTestRunner.class)
public class PiecesTest {
    private static final String V240 = "pieces/v240.mp4";
    private static final String V120 = "pieces/v120.mp4";
    private static final String AUDIO = "pieces/a.mp4";
    /**
     * Matches MeeTubeNative.license(rid,"request","session") and captures the number and the two
     * quoted strings.
     */
    private static final Pattern LICENSE = Pattern.compile("MeeTubeNative\\.license\\((\\d+),\"([^\"]*)\",\"([^\"]*)\"\\)");

    private Harness h;
    private PieceServer server;
    /**
     * Index of the next script that licenceRequests will scan. It only grows, so each request is
     * returned once across calls.
     */
    private int licences;
    /**
     * Holds one URL per file for the whole test, so later loads reuse the URL that expire or the
     * renew check refers to.
     */
    private final Map<String, String> urls = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        h = Harness.launch();
        server = new PieceServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Each video track is derived from its height. V240 gets itag 243, 320x240 and bitrate 72000;
     * any other name gets itag 123, 160x120 and bitrate 36000. v is the last video listed, so
     * load(0.5, V120, V240) starts on V240.
     */
    private void load(double at, String... videos) throws Exception {
        JSONArray v = new JSONArray();
        for (String name : videos) {
            int height = name.equals(V240) ? 240 : 120;
            urls.computeIfAbsent(name, server::url);
            v.put(new JSONObject().put("url", urls.get(name)).put("mime", "video/mp4; codecs=\"vp09.00.10.08\"").put("itag", height + 3)
                    .put("width", height * 4 / 3).put("height", height).put("fps", 30).put("bitrate", height * 300));
        }
        urls.computeIfAbsent(AUDIO, server::url);
        JSONObject a = new JSONObject().put("url", urls.get(AUDIO)).put("mime", "audio/mp4; codecs=\"opus\"").put("itag", 251).put("bitrate", 47000);
        JSONObject message = new JSONObject(h.message(1, new JSONObject[0], new JSONObject[] {a}))
                .put("video", v).put("v", videos.length - 1).put("at", at)
                .put("drm", new JSONObject().put("cpn", "Cpn7").put("cver", "2.1 tv").put("ago", 60000));
        h.load(message.toString());
    }

    /** The licence requests the page got since the last call, each {rid, request, session}. */
    private List<String[]> licenceRequests() {
        List<String[]> found = new ArrayList<>();
        for (; licences < h.scripts.size(); licences++) {
            Matcher m = LICENSE.matcher(h.scripts.get(licences));
            if (m.find()) {
                found.add(new String[] {m.group(1), m.group(2), m.group(3)});
            }
        }
        return found;
    }

    private String[] licenceRequest() {
        List<String[]> found = new ArrayList<>();
        // until stops as soon as addAll has added something, so this waits for at least one new
        // request and returns the earliest one.
        h.until("a licence request", () -> found.addAll(licenceRequests()));
        return found.get(0);
    }

    /** Idles, the page answering every licence request with keys, until the player plays. */
    private void untilPlaying(String what) {
        h.until(what, () -> {
            for (String[] request : licenceRequests()) {
                // Every request, whatever its init data, is answered with the same key bytes and
                // this session's id.
                h.bridge.licensed(Integer.parseInt(request[0]), b64("keys"), h.video.sessionId);
            }
            JSONObject r = h.last();
            return r != null && r.optInt("st") == 3 && r.optInt("pl") == 1;
        });
    }

    private static String b64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void drmLoadFetchesPieceZeroThenPlaysFollowingPiecesRetryingAStall() throws Exception {
        server.put(V240, true).put(V120, true).put(AUDIO, true);
        server.stall(V240, 0, 1);
        // Piece 0 of V240 stalls once, so its first fetch has to be retried before playback can
        // start.
        load(0.5, V120, V240);
        // Both waits see st 2: first at the load's 0.5 s, then at the page's seek to 1.0 while
        // still preparing.
        h.report("st:2 at the load's time", r -> r.optInt("st") == 2 && r.optDouble("pos") == 0.5);
        h.bridge.seek(1.0, 0);
        h.report("st:2 at the page's seek", r -> r.optInt("st") == 2 && r.optDouble("pos") == 1.0);
        untilPlaying("playing from the seek");
        assertTrue(h.last().toString(), h.last().optDouble("pos") >= 1.0);
        // The stalled piece 0 was asked again; each request is a POST of the fixed body with the loader's query.
        List<String> zero = server.asked(V240, 0);
        assertTrue(zero.toString(), zero.size() >= 2);
        assertTrue(zero.get(1), zero.get(1).matches("POST /pieces/v240\\.mp4\\?id=pieces/v240\\.mp4&key=\\d+"
                + "&alr=yes&cpn=Cpn7&cver=2\\.1%20tv&sq=0&rn=\\d+&rbuf=0&ump=1&srfvp=1 7800"));
        // Piece 2 of V240 was fetched as well, and so was piece 0 of V120, which is listed but not
        // chosen.
        assertFalse(server.asked(V240, 2).isEmpty());
        assertFalse(server.asked(V120, 0).isEmpty());
    }

    @Test
    public void pieceZeroWithoutDurationsRefusedOrStalledIsADescribedError() throws Exception {
        server.put(V240, false).put(V120, true).put(AUDIO, true);
        // V240 now serves a piece 0 without lengths, which ends the load with err protected and a
        // text naming that cause.
        load(0, V240);
        JSONObject failed = h.report("an error", r -> r.has("err"));
        assertEquals("protected", failed.getString("err"));
        assertTrue(failed.getString("text"), failed.getString("text").contains("init piece names no piece lengths"));
        // A refused piece is not asked again.
        server.expire(urls.computeIfAbsent(V120, server::url));
        load(0, V120);
        failed = h.report("a refusal", r -> r.has("err"));
        assertTrue(failed.getString("text"), failed.getString("text").contains("Response code: 403"));
        assertEquals(1, server.asked(V120, 0).size());
        // Piece 0 held past the retries' 15 s.
        server.put(V240, true);
        server.stall(V240, 0, 1000);
        load(0, V240);
        failed = h.report("a stall", r -> r.has("err"));
        assertTrue(failed.getString("text"), failed.getString("text").contains("protected piece stalled"));
    }

    @Test
    public void licenceRequestGoesToThePageAndOnlyItsAnswerForThisSessionReleasesIt() throws Exception {
        server.put(V240, true).put(AUDIO, true);
        // The clear test pieces play without keys: the held first video piece keeps the player waiting on the licence.
        server.stall(V240, 1, 2);
        load(0, V240);
        String[] asked = licenceRequest();
        // The request carries the stream's init data (its pssh box) and this page's key.
        assertTrue(new String(Base64.decode(asked[1], Base64.DEFAULT), StandardCharsets.ISO_8859_1).contains("meetube-test-kid"));
        assertEquals(h.video.sessionId, asked[2]);
        int rid = Integer.parseInt(asked[0]);
        // Neither an answer for another page's session nor one for a different rid releases the
        // waiter, which is still in pendingWaiters after the idle.
        h.bridge.licensed(rid, b64("keys"), "another page");
        h.bridge.licensed(rid + 1, b64("keys"), h.video.sessionId);
        h.idle(100);
        assertTrue(h.video.pendingWaiters.containsKey(rid));
        // An answer of "!" for the right rid and session ends in an error whose text mentions
        // unavailable, and no new licence request follows.
        h.bridge.licensed(rid, "!", h.video.sessionId);
        JSONObject failed = h.report("the licence error", r -> r.has("err"));
        assertTrue(failed.toString(), failed.getString("text").contains("unavailable"));
        assertTrue(licenceRequests().isEmpty());

        // An unreadable answer leaves the licence unanswered, so it is asked for again; a stop lets go of that waiter.
        load(0, V240);
        rid = Integer.parseInt(licenceRequest()[0]);
        h.bridge.licensed(rid, "A", h.video.sessionId);
        licenceRequest();
        // A stop while a request is outstanding must empty pendingWaiters.
        h.bridge.stop();
        h.until("the stopped player's waiter let go", () -> h.video.pendingWaiters.isEmpty());

        load(0, V240);
        untilPlaying("playing with the page's keys");
        // The keys the page sent reach the device: the DeviceDrm shadow of the MediaDrm inside
        // mediaDrm holds the bytes of "keys".
        MediaDrm drm = ReflectionHelpers.getField(h.video.mediaDrm.drm, "mediaDrm");
        assertTrue(((DeviceDrm) Shadow.extract(drm)).keys.values().stream().anyMatch(k -> new String(k, StandardCharsets.UTF_8).equals("keys")));

        load(0, V240);
        licenceRequest();
        // Destroying the activity likewise lets go of an outstanding waiter.
        h.activity.onDestroy();
        h.until("the destroyed player's waiter let go", () -> h.video.pendingWaiters.isEmpty());
    }

    @Test
    public void renewedPreparesAgainAndRenewGivesTheStaleTrackOfThatItagItsNewUrl() throws Exception {
        server.put(V240, true).put(AUDIO, true);
        // Piece 0 of the audio is held, so the video's URL expires after its piece 0 and before the rest.
        server.stall(AUDIO, 0, 1);
        load(0, V240);
        h.until("audio piece 0 asked", () -> !server.asked(AUDIO, 0).isEmpty());
        // The URL expires while audio piece 0 is held. Licence requests are answered during the
        // wait, so only the stale URL stops the video.
        server.expire(urls.get(V240));
        h.until("stale:1", () -> {
            licenceRequests().forEach(r -> h.bridge.licensed(Integer.parseInt(r[0]), b64("keys"), h.video.sessionId));
            return h.reports.stream().anyMatch(r -> r.optInt("stale") == 1);
        });
        // Once the player gave up, the page's word that a renewal is done prepares it again.
        h.until("the player gave up", () -> h.reports.stream().anyMatch(r -> r.has("err")));
        // renewed after the error makes the player prepare again, and it reports the stale URL
        // once more.
        h.bridge.renewed("{}", "ok");
        h.report("the stale URL asked again", r -> r.optInt("stale") == 1);
        String fresh = server.url(V240);
        // The renew for another page is ignored. The one for this session names itag 243, which is
        // V240's, and gives that track the fresh URL.
        h.bridge.renew(243, "another page", 1, fresh, "{}");
        h.bridge.renew(243, h.video.sessionId, 1, fresh, "{}");
        untilPlaying("playing from the new URL");
        List<String> first = server.asked(V240, 1);
        // The last request for piece 1 carries the fresh URL's key, while the audio track keeps
        // its first URL.
        assertTrue(first.toString(), first.get(first.size() - 1).contains(fresh.substring(fresh.indexOf("&key="))));
        assertEquals(urls.get(AUDIO), ((StreamRepresentation) h.video.audioTracks.get(0)).url);
    }
}
