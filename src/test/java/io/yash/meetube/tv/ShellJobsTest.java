/*
 * Tests drive MainActivity under Robolectric and check what reaches the page. Some tests launch it
 * directly and some use the Harness, which also plays media served by MediaHost. The page's calls
 * into the app go through the bridge registered as MeeTubeAndroid. The app's answers are read back
 * as the last script evaluated in the WebView, and the string helpers below build the exact
 * scripts expected. Work started by a bridge call or broadcast shows only once the main looper is
 * idled, so most checks idle first. MainActivity.codecCache is static and is reset before the
 * codec test.
 */
package io.yash.meetube.tv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import server.MediaHost;
import unnamed.AndroidBridge;

/** The page's own jobs, through MainActivity as launched and the MeeTubeAndroid bridge. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * Fetches the object the activity registered on its WebView under the name MeeTubeAndroid, so
     * a test can call it as the page script would.
     */
    static AndroidBridge bridge(MainActivity m) {
        return (AndroidBridge) shadowOf(m.webView).getJavascriptInterface("MeeTubeAndroid");
    }

    /**
     * Only the newest evaluated script is kept. An event that evaluates nothing leaves the earlier
     * string in place, and tests use that to show an event was not forwarded.
     */
    static String last(MainActivity m) {
        return shadowOf(m.webView).getLastEvaluatedJavascript();
    }

    /**
     * Runs the tasks due now on the main looper; delayed tasks stay queued until the clock is
     * advanced with idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The window.x&& guard skips the call when the page has not defined the function. Text is
     * inserted as is, so these expected strings hold only for plain text without quotes.
     */
    static String heard(String text) {
        return "window.meetubeHeard&&meetubeHeard(\"" + text + "\")";
    }

    static String voice(String state, String text) {
        return "window.meetubeListening&&meetubeListening(\"" + state + "\",\"" + text + "\")";
    }

    /**
     * Code is a browser key code. Up is true for a key release, and first is false for an
     * auto-repeat.
     */
    static String key(int code, boolean up, boolean first) {
        return "window.meetubeKey&&meetubeKey(" + code + "," + up + "," + first + ")";
    }

    static Intent send(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void linksReachThePageOnceAndOtherTextIsIgnored() {
        String url = "https://youtu.be/abc";
        // Launching with a VIEW intent hands its URI to the activity as the pending link.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup();
        AndroidBridge a = bridge(c.get());
        // link() gives the pending link once; the second call gets an empty string because the
        // first one took it.
        assertEquals(url, a.link());
        assertEquals("", a.link());
        String shared = "look: https://www.youtube.com/watch?v=x";
        // A shared text with a link makes the activity ask the page to fetch it through
        // meetubeLink(); the page then pulls the whole shared text with link().
        c.newIntent(send(shared));
        assertEquals("window.meetubeLink&&meetubeLink()", last(c.get()));
        assertEquals(shared, a.link());
        c.newIntent(send("no video here"));
        c.newIntent(send("https://youtu.be/" + "x".repeat(2000)));
        // Neither the link-free text nor a youtu.be link padded past two thousand characters was
        // kept, so nothing is pending.
        assertEquals("", a.link());
    }

    @Test
    public void mappedKeysGoToThePageAndEnterToTheViewWhileTyping() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The press is consumed and DPAD_UP arrives as 38, the browser code for ArrowUp, as a
        // first press.
        assertTrue(m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertEquals(key(38, false, true), last(m));
        // changeTimeRepeat with repeat count 1 marks the event as an auto-repeat, so the 5 key is
        // sent as 53 with first false.
        m.dispatchKeyEvent(KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5), 0, 1));
        assertEquals(key(53, false, false), last(m));
        // only Enter is sent on key-up too; unmapped keys are not the page's
        assertTrue(m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5)));
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(key(53, false, false), last(m));
        // Enter is forwarded on release as well, as code 13 with up true.
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(key(13, true, true), last(m));
        // With voice mode on, arrows still go to the page but Enter is left to the view, so the
        // last script stays the DPAD_DOWN one. DPAD_CENTER is still sent as 13.
        bridge(m).voiceMode(true);
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(key(40, false, true), last(m));
        m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(key(13, false, true), last(m));
    }

    /**
     * Builds a match for an activity that handles speech intents; the activity name is the package
     * name plus ".Voice".
     */
    static ResolveInfo voiceActivity(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Voice";
        return ri;
    }

    /**
     * Packs one transcript the way SpeechRecognizer callbacks deliver results.
     */
    static Bundle results(String text) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        return b;
    }

    /**
     * Registers a recognition service in the package manager, which makes the in-app recognizer
     * path available.
     */
    static void addRecognizer(MainActivity m) {
        ResolveInfo service = new ResolveInfo();
        service.serviceInfo = new ServiceInfo();
        service.serviceInfo.packageName = "rec";
        service.serviceInfo.name = "rec.Service";
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
    }

    /** The page asks to listen; the permission is asked and granted; returns the recognizer. */
    static ShadowSpeechRecognizer listenGranted(MainActivity m) {
        bridge(m).listen();
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        // Request code 2 asks for RECORD_AUDIO alone. Granting it through the activity's own
        // callback starts the recognizer, whose shadow is returned.
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        m.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void voiceSearchUsesTheRecognizerOrElseTheSystemVoiceActivity() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        AndroidBridge a = bridge(m);
        a.listen();
        idle();
        // With neither a recognizer service nor a voice activity, listening fails at once with "no
        // voice input".
        assertEquals(voice("error", "no voice input"), last(m));

        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(speech, voiceActivity("other.voice"));
        // Two activities handle the speech intent, and the one registered second is the one
        // started, as the assertion below shows.
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(speech, voiceActivity("com.google.android.katniss"));
        a.listen();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        assertEquals("com.google.android.katniss", started.intent.getComponent().getPackageName());
        // Voice activities use request code 1, and the first entry of EXTRA_RESULTS reaches the
        // page as heard text.
        assertEquals(1, started.requestCode);
        shadowOf(m).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("cats"))));
        assertEquals(heard("cats"), last(m));

        addRecognizer(m);
        a.listen();
        idle();
        // Once a recognizer exists, listening asks for the microphone first. A refusal is reported
        // as "denied" and the voice activity is started instead.
        m.onRequestPermissionsResult(2, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(voice("denied", ""), last(m));
        assertEquals("com.google.android.katniss", shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getPackageName());

        ShadowSpeechRecognizer r = listenGranted(m);
        // Partial results are requested, so the page gets "partial" updates before the final text.
        assertTrue(r.getLastRecognizerIntent().getBooleanExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false));
        r.triggerOnReadyForSpeech(new Bundle());
        assertEquals(voice("ready", ""), last(m));
        r.triggerOnPartialResults(results("ca"));
        assertEquals(voice("partial", "ca"), last(m));
        r.triggerOnResults(results("cats"));
        assertEquals(heard("cats"), last(m));

        // silence: the 8 s timeout stops the recognizer, whose closing error means nothing was heard
        r = listenGranted(m);
        // After 7.9 s nothing has fired; another 0.2 s crosses the 8 s limit and the timedOut flag
        // is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertFalse(m.timedOut);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(m.timedOut);
        // The client error that follows the timed-out stop is reported as "nothing" rather than as
        // a failure.
        r.triggerOnError(SpeechRecognizer.ERROR_CLIENT);
        assertEquals(voice("nothing", ""), last(m));

        r = listenGranted(m);
        // Stopping on the page's request reports "end", and results that arrive later are dropped.
        a.stopListening();
        idle();
        assertEquals(voice("end", ""), last(m));
        r.triggerOnResults(results("late"));
        assertEquals(voice("end", ""), last(m));
    }

    @Test
    public void chosenLogoIsSwitchedOnlyOnceTheUserLeaves() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity m = c.get();
        PackageManager pm = m.getPackageManager();
        ComponentName blue = new ComponentName(m, "io.yash.meetube.tv.logo.blue");
        ComponentName classic = new ComponentName(m, "io.yash.meetube.tv.logo.classic");
        bridge(m).logo("blue");
        // A pause, stop and resume without user leaving does not apply the chosen logo; both
        // aliases keep their default state.
        c.pause().stop().restart().resume();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(blue));
        // Only leaving through userLeaving, followed by a stop, enables the chosen alias and
        // disables the classic one.
        c.userLeaving().pause().stop();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(blue));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(classic));
    }

    /** Takes PiP only at an aspect ratio the system accepts (its configured limits, as the system checks them). */
    @Implements(Activity.class)
    public static class SystemPipLimits extends ShadowActivity {
        @Implementation
        @Override
        protected boolean enterPictureInPictureMode(PictureInPictureParams params) {
            // The limits are read by resource name from the android package. Throwing instead of
            // returning false makes an out-of-range ratio fail the test at the call.
            Resources res = Resources.getSystem();
            float ratio = params.getAspectRatio().floatValue();
            if (ratio < res.getFloat(res.getIdentifier("config_pictureInPictureMinAspectRatio", "dimen", "android"))
                    || ratio > res.getFloat(res.getIdentifier("config_pictureInPictureMaxAspectRatio", "dimen", "android"))) {
                throw new IllegalArgumentException("aspect ratio too extreme: " + params.getAspectRatio());
            }
            return super.enterPictureInPictureMode(params);
        }
    }

    /** The page loads the 320x240 test video with its audio and it plays. */
    static void play(Harness h, MediaHost host) {
        // Message 1 carries one video track at 240 lines and one audio track, each pointed at the
        // host's URL. The load counts as done once the page is told playback is on (pl == 1).
        h.load(h.message(1, new JSONObject[] {Harness.track(Harness.V240, host.url(Harness.V240))},
                new JSONObject[] {Harness.track(Harness.AUDIO, host.url(Harness.AUDIO))}));
        h.report("playing", o -> o.optInt("pl") == 1);
    }

    @Test
    @Config(shadows = {SystemPipLimits.class, SizedWebView.class})
    public void leavingWhileALargeVideoPlaysEntersPipAndRelaysTheSurface() throws Exception {
        // The host serves both files and is closed when the try block ends.
        try (MediaHost host = new MediaHost().put(Harness.V240).put(Harness.AUDIO)) {
            Harness h = Harness.launch();
            MainActivity m = h.activity;
            // Turns on automatic picture-in-picture for when the user leaves during playback.
            bridge(m).autoPip(true);
            play(h, host);
            // Waits until the player has reported the video's width, since PiP sizing uses it.
            h.until("video size", () -> h.video.aspectWidth == 320);
            // The page places the video box at 1280x720 in its own coordinates and marks it
            // visible.
            h.bridge.box(0, 0, 1280, 720, true);
            h.idle(20);
            // Leaving while the video plays enters picture-in-picture.
            InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(m);
            assertTrue(m.inPictureInPicture);

            // In PiP the video container becomes the last child of its parent, so it draws above
            // the WebView.
            m.onPictureInPictureModeChanged(true, new Configuration());
            FrameLayout box = h.video.container;
            ViewGroup parent = (ViewGroup) box.getParent();
            assertSame(box, parent.getChildAt(parent.getChildCount() - 1));
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) h.video.surfaceView.getLayoutParams();
            // the whole window, fitted to 4:3
            assertEquals(box.getWidth(), p.width);
            // The surface spans the window at 4:3; for a 320-wide box the height is round(320 * 3
            // / 4f) = 240.
            assertEquals(Math.round(box.getWidth() * 3 / 4f), p.height);
            m.onPictureInPictureModeChanged(false, new Configuration());
            assertSame(m.webView, parent.getChildAt(parent.getChildCount() - 1));
            // Outside PiP the surface follows the page box scaled to the WebView width; a 320-wide
            // WebView gives round(720 * 320 / 1280f) = 180.
            assertEquals(Math.round(720 * m.webView.getWidth() / 1280f), p.height);

            // videos beyond 1:2.39 and 2.39:1 are clamped to ratios the system takes
            for (int[] aspect : new int[][] {{1, 3}, {3, 1}}) {
                // Leaving PiP first lets each pass enter it anew. Ratios of 1/3 and 3 lie outside
                // the shadow's limits, so passing shows the activity clamps before asking.
                m.onPictureInPictureModeChanged(false, new Configuration());
                h.video.aspectWidth = aspect[0];
                h.video.aspectHeight = aspect[1];
                InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(m);
                assertTrue(m.inPictureInPicture);
            }
        }
    }

    @Test
    public void codecAndDisplayQueriesAnswerFromTheDevice() {
        // The static cache is cleared so the codec added below is read, not a list cached by an
        // earlier test in the same JVM.
        MainActivity.codecCache = null;
        CodecProfileLevel profile2 = new CodecProfileLevel();
        profile2.profile = CodecProfileLevel.VP9Profile2;
        profile2.level = CodecProfileLevel.VP9Level51;
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_VP9);
        // Declares that this decoder can do 3840x2160 at 30 frames per second.
        format.setString("performance-point-3840x2160-range", "30-30");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.hw.vp9.decoder")
                .setIsHardwareAccelerated(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setProfileLevels(new CodecProfileLevel[] {profile2})
                        .setColorFormats(new int[] {CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        AndroidBridge a = bridge(Robolectric.buildActivity(MainActivity.class).setup().get());
        // VP9 profile 2, level 5.1 at 3840x2160 and 30 fps is supported, and so is the same size
        // turned portrait.
        assertTrue(a.codec("vp09.02.51.10", true, "4", 3840, 2160, 30, false));
        assertTrue(a.codec("vp09.02.51.10", true, "4", 2160, 3840, 30, false));
        // The extra "4096" entry makes the same profile-2 query fail.
        assertFalse(a.codec("vp09.02.51.10", true, "4,4096", 3840, 2160, 30, false));
        // A profile 0 stream at 60 fps and an AVC stream are refused; only the one VP9 decoder is
        // declared.
        assertFalse(a.codec("vp09.00.51.08", true, "", 3840, 2160, 60, false));
        assertFalse(a.codec("avc1.640028", false, "", 1280, 720, 30, false));
        // The display answer is Robolectric's default screen of 320x470 at 60 fps.
        assertEquals("{\"w\":320,\"h\":470,\"fps\":60.0}", a.display());
    }

    @Test
    public void statusBroadcastReachesThePage() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A package-scoped status broadcast is passed to the page as meetubeStatus(state, text).
        m.sendBroadcast(new Intent("io.yash.meetube.tv.UPDATE_STATUS").setPackage(m.getPackageName())
                .putExtra("state", "installed").putExtra("text", "ok"));
        idle();
        assertEquals("window.meetubeStatus&&meetubeStatus(\"installed\",\"ok\")", last(m));
    }

    @Test
    public void pauseStopsListeningAndStopAndDestroyTearDownPlayback() throws Exception {
        try (MediaHost host = new MediaHost().put(Harness.V240).put(Harness.AUDIO)) {
            Harness h = Harness.launch();
            MainActivity m = h.activity;
            addRecognizer(m);
            play(h, host);
            ShadowSpeechRecognizer r = listenGranted(m);
            // Pausing ends listening and tells the page "end".
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
            assertEquals(voice("end", ""), last(m));
            assertFalse(m.listening);

            InstrumentationRegistry.getInstrumentation().callActivityOnStop(m);
            // Stopping leaves the player idle (playback state 1) and not set to play.
            assertEquals(0, h.video.state);
            assertFalse(h.video.player.getPlayWhenReady());
            assertEquals(1, h.video.player.getPlaybackState());
            // Destroying releases the player to null and destroys the recognizer and the WebView.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(m);
            assertNull(h.video.player);
            assertTrue(r.isDestroyed());
            assertTrue(shadowOf(m.webView).wasDestroyCalled());
            m.sendBroadcast(new Intent("io.yash.meetube.tv.UPDATE_STATUS").setPackage(m.getPackageName())
                    .putExtra("state", "late"));
            idle();
            // A status broadcast after destroy evaluates nothing new, so the last script is still
            // "end".
            assertEquals(voice("end", ""), last(m));
        }
    }
}
