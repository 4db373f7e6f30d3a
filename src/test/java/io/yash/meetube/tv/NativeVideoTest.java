/*
 * Tests native playback end to end. Each test serves WebM test tracks over HTTP from a fresh
 * MediaHost, launches the app, and then sends JSON load messages and bridge calls the way the page
 * would. Results come back from three places: the JSON reports the page receives, the player's own
 * state, and the host's log of byte-range requests. Together these show both what played and
 * exactly which bytes were fetched. The host is closed after each test.
 */
package io.yash.meetube.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.audiofx.LoudnessEnhancer;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.MediaHost;

import unnamed.PlaybackOptions;

/** Native playback over plain HTTP, driven by the page's calls on the MeeTubeVideo bridge. */
@RunWith(RobolectricTestRunner.class)
public class NativeVideoTest {
    /**
     * Serves the 320x240 video, the 160x120 video and the audio. Entries in its requests log read
     * as a path plus a range, such as /v240.webm bytes=0-476, and the asserts match them as exact
     * strings.
     */
    MediaHost host;
    Harness h;

    @Before
    public void start() throws Exception {
        host = new MediaHost().put(Harness.V240).put(Harness.V120).put(Harness.AUDIO);
        h = Harness.launch();
    }

    @After
    public void end() {
        host.close();
    }

    /**
     * Builds one track object per file name, in the given order, each pointing at the host's URL
     * for that file. A pick index counts into this order, so tracks(V240, V120) makes index 1 the
     * 160x120 video.
     */
    JSONObject[] tracks(String... files) {
        JSONObject[] list = new JSONObject[files.length];
        for (int i = 0; i < files.length; i++) list[i] = Harness.track(files[i], host.url(files[i]));
        return list;
    }

    /** Loads the 320x240 video with the audio as state G and waits until it plays. */
    JSONObject play(int g) {
        h.load(h.message(g, tracks(Harness.V240), tracks(Harness.AUDIO)));
        return h.report("playing", o -> o.optInt("pl") == 1);
    }

    @Test
    public void helloGivesTheKeyAndBuildsThePlayerLater() {
        h.bridge.hello();
        h.idle(2000);
        // hello answers by running a script that passes the session id to MeeTubeNative.hello,
        // guarded so that it does nothing when the page lacks that function.
        assertTrue(h.scripts.contains("window.MeeTubeNative&&MeeTubeNative.hello&&MeeTubeNative.hello(\""
                + h.video.sessionId + "\")"));
        // Right after the idle the player is still null; the wait below allows for it being built
        // later rather than at once.
        assertNull(h.video.player);
        h.until("player built", () -> h.video.player != null);
    }

    @Test
    public void loadPlaysTheChosenTracksOverHttp() {
        JSONObject r = play(1);
        assertEquals(1, r.optInt("g"));
        assertEquals(2.0, r.optDouble("dur"), 0.0);
        // The st 4 report comes once playback has ended: its position is within 0.1 s of the 2.0 s
        // duration, and all of the media is buffered.
        JSONObject end = h.report("ended", o -> o.optInt("st") == 4);
        assertTrue(end.optDouble("pos") >= 1.9);
        assertEquals(2.0, end.optDouble("buf"), 0.0);
        assertEquals(320, end.optInt("w"));
        assertEquals(240, end.optInt("h"));
        assertTrue(end.optInt("fr") > 0);
        // the decoder and the steps up to the first picture are reported once
        assertEquals(1, h.reports.stream().filter(o -> "c2.test.vp9.decoder".equals(o.optString("dec"))).count());
        assertEquals(1, h.reports.stream().filter(o -> o.optString("steps").contains("picture")).count());
        assertTrue(h.reports.stream().anyMatch(o -> o.optJSONArray("dl") != null));
        // the segment starts the app's extractor read from the index
        assertTrue(h.reports.stream().anyMatch(o -> String.valueOf(o.optJSONArray("starts")).equals("[0,1]")));
        // the index and the media are asked by range, from each chosen track
        assertTrue(host.requests.contains("/v240.webm bytes=21214-21253"));
        assertTrue(host.requests.contains("/a.webm bytes=11764-11785"));
        // V120 is served but is not listed in this message, so it must see no request at all.
        assertEquals(0, host.count(Harness.V120));
    }

    @Test
    public void loadStartsAtTheGivenTimeRateAndVolume() throws Exception {
        JSONObject m = new JSONObject(h.message(1, tracks(Harness.V240), tracks(Harness.AUDIO)));
        // at, rate and volume are put on an otherwise ordinary message, and the asserts read the
        // resulting speed 1.5 and volume 0.5 back from the player itself.
        h.load(m.put("at", 1.0).put("rate", 1.5).put("volume", 0.5).toString());
        JSONObject r = h.report("playing", o -> o.optInt("pl") == 1);
        assertTrue(r.optDouble("pos") >= 1.0);
        assertEquals(1.5f, h.video.player.getPlaybackParameters().speed, 0f);
        assertEquals(0.5f, h.video.player.getVolume(), 0f);
        // only the second second of the video is fetched
        assertTrue(host.requests.contains("/v240.webm bytes=9772-21253"));
        // No range may start at 477, the byte right after the 0-476 range asked in
        // forbiddenIsReportedStaleOnceAndRetried. The log text is the failure message, so it shows
        // what was asked.
        assertFalse(host.requests.toString(), host.requests.stream().anyMatch(q -> q.startsWith("/v240.webm bytes=477-")));
    }

    @Test
    public void badMessagesAreIgnoredOrReportedAsStreamErrors() throws Exception {
        String good = h.message(4, tracks(Harness.V240), tracks(Harness.AUDIO));
        // A message whose key differs from the session's is dropped, and so is one without g. The
        // idle and asserts after them show that the state stayed 0 and no report came.
        h.load(new JSONObject(good).put("key", "other").toString());
        JSONObject noG = new JSONObject(good);
        noG.remove("g");
        h.load(noG.toString());
        h.idle(200);
        assertEquals(0, h.video.state);
        assertTrue(h.reports.isEmpty());
        // A video list holding one empty object gets past those checks and then fails on reading
        // its mime. The failure comes back as err stream, carrying the message's g of 4 and the
        // exception text.
        h.load(new JSONObject(good).put("video", new JSONArray("[{}]")).toString());
        JSONObject r = h.report("error", o -> o.has("err"));
        assertEquals("stream", r.optString("err"));
        assertEquals(4, r.optInt("g"));
        assertEquals("org.json.JSONException: No value for mime", r.optString("text"));
        // v 1 points past the only video track, so choosing the track throws, and that is reported
        // as an error too.
        h.load(new JSONObject(good).put("v", 1).toString());
        r = h.report("error", o -> o.has("err"));
        assertTrue(r.optString("text"), r.optString("text").startsWith("java.lang.IndexOutOfBoundsException"));
        h.idle(200);
        // None of the four messages led to any HTTP request.
        assertEquals(0, host.requests.size());
    }

    @Test
    public void playPauseSeekSpeedVolumeChangeThePlayback() {
        play(1);
        // The number passed to pause, seek and play comes back as n in the report it causes. That
        // is how each wait matches its own call and not an earlier report.
        h.bridge.pause(5);
        JSONObject paused = h.report("paused", o -> o.optInt("n") == 5);
        assertEquals(0, paused.optInt("pw"));
        assertEquals(0, paused.optInt("pl"));
        h.bridge.seek(1.0, 6);
        JSONObject sought = h.report("sought", o -> o.optInt("n") == 6 && o.optInt("st") == 3);
        assertEquals(1.0, sought.optDouble("pos"), 0.05);
        // Speed and volume are set while paused, and the asserts after play show that both were
        // applied.
        h.bridge.speed(2.0);
        h.bridge.volume(0.25);
        h.bridge.play(7);
        JSONObject on = h.report("playing again", o -> o.optInt("n") == 7 && o.optInt("pl") == 1);
        assertEquals(1, on.optInt("pw"));
        assertEquals(2.0f, h.video.player.getPlaybackParameters().speed, 0f);
        assertEquals(0.25f, h.video.player.getVolume(), 0f);
        h.report("ended", o -> o.optInt("st") == 4);
    }

    /**
     * The SizedWebView shadow gives the web view a nonzero width, which the scale below needs.
     */
    @Test
    @Config(shadows = SizedWebView.class)
    public void boxPlacesTheSurfaceFittedToTheVideo() {
        play(1);
        h.until("video size", () -> h.video.aspectWidth == 320);
        h.bridge.box(100, 40, 640, 360, true);
        h.idle(20);
        // Box coordinates are in page units 1280 wide, and scale turns them into view pixels. With
        // a view 1920 wide, scale is 1.5, so the 640x360 box at 100,40 becomes 960x540 at 150,60.
        // The 4:3 surface is then 540 high and 720 wide, and its left margin is 150 + (960 - 720)
        // / 2 = 270.
        float scale = h.activity.webView.getWidth() / 1280f;
        assertTrue(scale > 0);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) h.video.surfaceView.getLayoutParams();
        // 4:3 in a 640x360 box: 480 wide, centred
        assertEquals(Math.round(360 * scale), p.height);
        assertEquals(Math.round(p.height * 4 / 3f), p.width);
        assertEquals(Math.round(100 * scale) + (Math.round(640 * scale) - p.width) / 2, p.leftMargin);
        assertEquals(Math.round(40 * scale), p.topMargin);
        assertEquals(View.GONE, h.video.overlay.getVisibility());
        // a tall box: full width, centred vertically
        h.bridge.box(0, 0, 320, 720, true);
        h.idle(20);
        p = (FrameLayout.LayoutParams) h.video.surfaceView.getLayoutParams();
        assertEquals(Math.round(320 * scale), p.width);
        assertEquals(Math.round(p.width * 3 / 4f), p.height);
        assertEquals((Math.round(720 * scale) - p.height) / 2, p.topMargin);
        // With the last argument false the overlay shows again; with true, as above, it stayed
        // hidden.
        h.bridge.box(0, 0, 1280, 720, false);
        h.idle(20);
        assertEquals(View.VISIBLE, h.video.overlay.getVisibility());
    }

    @Test
    public void pickSwitchesTheVideoTrackAtTheGivenTime() {
        h.load(h.message(1, tracks(Harness.V240, Harness.V120), tracks(Harness.AUDIO)));
        // By this wait all 2.0 s of the 320x240 track are buffered, so the switch below comes
        // after its loading is done.
        h.report("all of 320x240 loaded", o -> o.optInt("pl") == 1 && o.optInt("w") == 320 && o.optDouble("buf") == 2.0);
        h.idle(50);
        // pick asks for video index 1, the 160x120 track, from 1.0 s. Its report shows the new
        // size with the position kept near 1.0.
        h.bridge.pick("v", 1, 1.0, "", "");
        JSONObject r = h.report("160x120", o -> o.optInt("w") == 160);
        assertEquals(120, r.optInt("h"));
        assertTrue(r.toString(), r.optDouble("pos") >= 0.95);
        // the second second of the 160x120 track, not its first
        assertTrue(host.requests.toString(), host.requests.contains("/v120.webm bytes=6236-12386"));
        assertFalse(host.requests.stream().anyMatch(q -> q.startsWith("/v120.webm bytes=476-")));
    }

    @Test
    public void holdKeepsLoadingBackUntilLifted() {
        // Audio's init comes before video's first segment: media3 then asks the hold before each next chunk.
        host.delay(Harness.V240, 300);
        h.load(h.message(1, tracks(Harness.V240), tracks(Harness.AUDIO)));
        // With hold 0.5 and a pause, the buffer stops at 1.0 s and stays there through the idle.
        // The range starting at 9772, which is the one loadStartsAtTheGivenTimeRateAndVolume
        // fetches for its second second, is never asked.
        h.bridge.hold(0.5);
        h.bridge.pause(1);
        h.report("loaded up to the hold", o -> o.optDouble("buf") >= 0.95);
        h.idle(2000);
        assertEquals(1.0, h.last().optDouble("buf"), 0.05);
        assertFalse(host.requests.stream().anyMatch(r -> r.startsWith("/v240.webm bytes=9772")));
        h.bridge.hold(0);
        h.report("all buffered", o -> o.optDouble("buf") == 2.0);
    }

    @Test
    public void stopIgnoresTheGatedCallsUntilTheNextLoad() {
        play(1);
        // After stop the state is 0, the player is in media3's idle state (1) and the video
        // container is hidden.
        h.bridge.stop();
        h.idle(50);
        assertEquals(0, h.video.state);
        assertEquals(1, h.video.player.getPlaybackState());
        assertEquals(View.GONE, h.video.container.getVisibility());
        int seen = h.reports.size();
        // play and seek after stop add no report and leave the position at 0.
        h.bridge.play(8);
        h.bridge.seek(1.0, 9);
        h.idle(500);
        assertEquals(seen, h.reports.size());
        assertEquals(0, h.video.player.getCurrentPosition());
        play(2);
        assertEquals(2, h.last().optInt("g"));
    }

    @Test
    public void freeStopsPlaybackAndTheNextLoadPlays() {
        // free before any load must neither throw nor keep the load that follows from playing.
        h.bridge.free();
        h.idle(20);
        play(1);
        h.bridge.free();
        h.idle(50);
        assertEquals(0, h.video.state);
        assertFalse(h.video.player.isPlaying());
        play(2);
    }

    @Test
    public void effectsBoostThePlayingAudioSession() throws Exception {
        assertNotNull(new JSONArray(h.bridge.presets()));
        play(1);
        assertEquals(h.video.player.getAudioSessionId(), h.video.playbackOptions.audioSessionId);
        // The enhancer field is private, so it is read by reflection. The wait passes once the
        // enhancer is enabled with a target gain of 600; LoudnessEnhancer measures this in
        // millibels, so 600 is 6 dB.
        h.bridge.effects(6, 1);
        Field field = PlaybackOptions.class.getDeclaredField("enhancer");
        field.setAccessible(true);
        h.until("boost", () -> {
            try {
                LoudnessEnhancer boost = (LoudnessEnhancer) field.get(h.video.playbackOptions);
                return boost != null && boost.getEnabled() && boost.getTargetGain() == 600;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void forbiddenIsReportedStaleOnceAndRetried() {
        // The first request for V240 gets a 403 and later ones are answered normally. The player
        // reports stale 1 once, raises no err, and asks the 0-476 range twice.
        host.answer(Harness.V240, 403, 1);
        h.load(h.message(1, tracks(Harness.V240), tracks(Harness.AUDIO)));
        h.report("playing", o -> o.optInt("pl") == 1);
        assertEquals(1, h.reports.stream().filter(o -> o.optInt("stale") == 1).count());
        assertFalse(h.reports.stream().anyMatch(o -> o.has("err")));
        assertEquals(2, host.requests.stream().filter(q -> q.equals("/v240.webm bytes=0-476")).count());
    }

    @Test
    public void failedLoadsAreRetriedThenReportedAndPlayPreparesAgain() {
        // A thousand 404 answers outlast the retries, so an error report arrives with st 1 and the
        // status at the end of its text.
        host.answer(Harness.V240, 404, 1000);
        h.load(h.message(1, tracks(Harness.V240), tracks(Harness.AUDIO)));
        JSONObject r = h.report("error", o -> o.has("err"));
        assertTrue(r.optString("text"), r.optString("text").endsWith("Response code: 404"));
        assertEquals(1, r.optInt("st"));
        // the first try and the policy's two retries at least
        assertTrue(host.count(Harness.V240) >= 3);
        // Unlike the 403 above, a 404 is never reported as stale.
        assertFalse(h.reports.stream().anyMatch(o -> o.has("stale")));
        // Once the 404s are cleared, play(5) makes the player prepare again and reach pl 1, in a
        // report carrying n 5.
        host.answer(Harness.V240, 404, 0);
        h.bridge.play(5);
        h.report("playing", o -> o.optInt("n") == 5 && o.optInt("pl") == 1);
    }
}
