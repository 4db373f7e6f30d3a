package io.yash.meetube.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWebView;

import unnamed.NativeVideoBridge;

/**
 * The host around the app in a test: launches MainActivity on a device that has decoders for the
 * test media, gives the player's surface holder a real Surface, makes the page's bridge calls and
 * collects what the app evaluates on the page.
 */
public final class Harness {
    /** Test media in src/test/resources/media: VP9 320x240 and 160x120, Opus stereo; 2 s, key frames at 0 and 1 s. */
    public static final String V240 = "v240.webm";
    public static final String V120 = "v120.webm";
    public static final String AUDIO = "a.webm";

    public final MainActivity activity;
    public final NativeVideo video;
    public final NativeVideoBridge bridge;
    /** Every script the app evaluated on the page, in order. */
    public final List<String> scripts = new ArrayList<>();
    /** The arguments of every MeeTubeNative.take(...) report, in order. */
    public final List<JSONObject> reports = new ArrayList<>();
    private boolean surfaceGiven;
    private int seen;

    private Harness() {
        decoders();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        video = activity.nativeVideo;
        bridge = (NativeVideoBridge) shadowOf(activity.webView).getJavascriptInterface("MeeTubeVideo");
        collect();
    }

    public static Harness launch() {
        return new Harness();
    }

    /**
     * Keeps every script for the Harness: Robolectric's WebView keeps only the last one, and a one-shot report field
     * may sit in an earlier one of an idle step. Every test's WebView has it (robolectric.properties).
     */
    @Implements(WebView.class)
    public static class EveryScript extends ShadowWebView {
        final List<String> evaluated = new ArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            synchronized (evaluated) {
                evaluated.add(script);
            }
        }
    }

    /** Lists a VP9 and an Opus decoder on the device; they must be in place before the player warms the decoders. */
    static void decoders() {
        CodecProfileLevel vp9 = new CodecProfileLevel();
        vp9.profile = CodecProfileLevel.VP9Profile0;
        vp9.level = CodecProfileLevel.VP9Level51;
        codec("c2.test.vp9.decoder", MediaFormat.MIMETYPE_VIDEO_VP9, new CodecProfileLevel[] {vp9},
                new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}, (in, out) -> out.put(in));
        // 20 ms of 16-bit stereo silence per Opus packet, so the audio sink gets whole PCM frames.
        codec("c2.test.opus.decoder", MediaFormat.MIMETYPE_AUDIO_OPUS, null, null, (in, out) -> out.put(new byte[3840]));
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private static void codec(String name, String mime, CodecProfileLevel[] levels, int[] colors, ShadowMediaCodec.CodecConfig.Codec body) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(false);
        if (levels != null) caps.setProfileLevels(levels);
        if (colors != null) caps.setColorFormats(colors);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(false)
                .setCapabilities(caps.build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, body));
    }

    /** A track entry of a load message for one of the test media files, served at URL. */
    public static JSONObject track(String file, String url) {
        try {
            JSONObject t = new JSONObject().put("url", url);
            switch (file) {
                case V240:
                    return t.put("mime", "video/webm; codecs=\"vp9\"").put("width", 320).put("height", 240).put("fps", 30)
                            .put("bitrate", 85000).put("init", new JSONArray("[0,476]")).put("index", new JSONArray("[21214,21253]"));
                case V120:
                    return t.put("mime", "video/webm; codecs=\"vp9\"").put("width", 160).put("height", 120).put("fps", 30)
                            .put("bitrate", 50000).put("init", new JSONArray("[0,475]")).put("index", new JSONArray("[12347,12386]"));
                default:
                    return t.put("mime", "audio/webm; codecs=\"opus\"").put("bitrate", 47000)
                            .put("init", new JSONArray("[0,500]")).put("index", new JSONArray("[11764,11785]"));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A load message with this page's key: state G, the given track lists, tracks v 0 and a 0, length 2 s. */
    public String message(int g, JSONObject[] videos, JSONObject[] audios) {
        try {
            return new JSONObject().put("key", video.sessionId).put("g", g).put("v", 0).put("a", 0).put("length", 2.0)
                    .put("video", new JSONArray(videos)).put("audio", new JSONArray(audios)).toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The page's load call; once the app has built its video views, their holder gets a real Surface. */
    public void load(String message) {
        seen = reports.size();
        bridge.load(message);
        idle(20);
        if (!surfaceGiven && video.surfaceView != null) {
            surfaceGiven = true;
            Surface surface = new Surface(new SurfaceTexture(false));
            SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return surface;
                }
            };
            ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(video.surfaceView).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, 1, 1280, 720);
            }
        }
    }

    /** Runs the main looper for MS of device time in 5 ms steps (the player's thread follows that clock,
     * in real time: each step leaves it 3 ms, so device time runs under twice as fast and moves in
     * small jumps), collecting scripts. */
    public void idle(long ms) {
        for (long t = 0; t < ms; t += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            collect();
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void collect() {
        List<String> evaluated = ((EveryScript) Shadow.extract(activity.webView)).evaluated;
        synchronized (evaluated) {
            for (String script : evaluated) add(script);
            evaluated.clear();
        }
    }

    private void add(String script) {
        scripts.add(script);
        int at = script.indexOf("MeeTubeNative.take(");
        if (at < 0) return;
        try {
            reports.add(new JSONObject(script.substring(at + 19, script.lastIndexOf(')'))));
        } catch (JSONException e) {
            throw new AssertionError(script, e);
        }
    }

    /** Idles until COND holds, failing after 60 s of real time. */
    public void until(String what, BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what + "; last report " + last());
            }
            idle(10);
        }
    }

    /** Idles until a report matches P, looking after the last one this returned (or the last load); returns it. */
    public JSONObject report(String what, Predicate<JSONObject> p) {
        until(what, () -> {
            for (; seen < reports.size(); seen++) {
                if (p.test(reports.get(seen))) {
                    return true;
                }
            }
            return false;
        });
        return reports.get(seen++);
    }

    /** The latest report, or null. */
    public JSONObject last() {
        return reports.isEmpty() ? null : reports.get(reports.size() - 1);
    }
}
