/*
 * Receives calls from the player page's JavaScript and mostly turns each one into a task posted to
 * the video's main handler, so the work leaves the calling thread. Calls sent through post are
 * wrapped again in a DispatchTask with code 16, while hello, free, stop and load hand their task
 * to the handler directly. licensed instead runs on the caller's thread: it fills the pending
 * waiter found by request id and releases its latch. presets builds the equalizer preset list once
 * under a class lock, and effects stores settings and applies them on a new thread.
 */
package unnamed;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.util.Log;

import io.yash.meetube.tv.NativeVideo;

import org.json.JSONArray;

/** JavascriptInterface methods of the player page. */
public final class NativeVideoBridge {

    public final NativeVideo video;

    public NativeVideoBridge(NativeVideo video) {
        this.video = video;
    }

    /** Posts the task through the video's handler. */
    public final void post(Runnable task) {
        // Every task routed through here is nested inside a DispatchTask with code 16 rather than
        // posted as it is.
        video.mainHandler.post(new DispatchTask(this, task, (byte) 16));
    }

    @android.webkit.JavascriptInterface
    public void hello() {
        video.mainHandler.post(new ActionTask(this, (byte) 0));
    }

    /** Answer for the pending request {@code rid}; answers for another session are ignored. */
    @android.webkit.JavascriptInterface
    public void licensed(int rid, String body, String session) {
        // A mismatched session or an unknown rid returns before countDown, so nothing waiting on
        // that entry is released by this call.
        if (!video.sessionId.equals(session)) return;
        PendingWaiter entry = (PendingWaiter) video.pendingWaiters.get(rid);
        if (entry == null) return;
        // "!" marks the answer as unavailable, while a null or empty body sets neither field but
        // still releases the latch.
        if ("!".equals(body)) {
            entry.unavailable = true;
        } else if (body != null && !body.isEmpty()) {
            try {
                // Invalid Base64 leaves data unset, and the latch below is still counted down.
                entry.data = android.util.Base64.decode(body, android.util.Base64.DEFAULT);
            } catch (IllegalArgumentException ignored) {
                // Leaves the data unset.
            }
        }
        // Runs for every matched entry whatever the body held, so the woken waiter has to check
        // unavailable and data itself.
        entry.latch.countDown();
    }

    @android.webkit.JavascriptInterface
    public void renewed(String task, String status) {
        post(new RenewedTask(this, status, task, (byte) 6));
    }

    @android.webkit.JavascriptInterface
    public void renew(int rid, String session, int hour, String url, String task) {
        post(new RenewTask(this, task, rid, session, hour, url));
    }

    @android.webkit.JavascriptInterface
    public void free() {
        video.mainHandler.post(new ActionTask(this, (byte) 1));
    }

    @android.webkit.JavascriptInterface
    public void stop() {
        // Unlike the other calls, this task is built on the video itself rather than on the
        // bridge.
        video.mainHandler.post(new PlayerTask(video, (byte) 3));
    }

    @android.webkit.JavascriptInterface
    public void load(String task) {
        video.mainHandler.post(new DispatchTask(this, task, (byte) 15));
    }

    @android.webkit.JavascriptInterface
    public void over() {
        post(new ActionTask(this, (byte) 3));
    }

    @android.webkit.JavascriptInterface
    public void seek(double seconds, int commandNumber) {
        post(new SeekTask(this, commandNumber, seconds));
    }

    @android.webkit.JavascriptInterface
    public void play(int commandNumber) {
        post(new NativeVideoSeekTask(this, commandNumber, (byte) 0));
    }

    @android.webkit.JavascriptInterface
    public void pause(int commandNumber) {
        post(new NativeVideoSeekTask(this, commandNumber, (byte) 1));
    }

    @android.webkit.JavascriptInterface
    public void speed(double rate) {
        post(new DoubleTask(this, rate, (byte) 0));
    }

    @android.webkit.JavascriptInterface
    public void volume(double value) {
        post(new DoubleTask(this, value, (byte) 1));
    }

    @android.webkit.JavascriptInterface
    public void pick(String kind, int index, double seconds, String unpick, String app) {
        post(new PickTask(this, app, kind, index, unpick, seconds));
    }

    @android.webkit.JavascriptInterface
    public void box(double x, double y, double width, double height, boolean hidden) {
        post(new BoxTask(this, x, y, width, height, hidden));
    }

    @android.webkit.JavascriptInterface
    public void hold(double until) {
        post(new DoubleTask(this, until, (byte) 2));
    }

    /** Equalizer preset names as a JSON array, read once and cached. */
    @android.webkit.JavascriptInterface
    public String presets() {
        // Holding the lock on EffectOptions.class means concurrent first calls build the list only
        // once, and later calls just return the cached string.
        synchronized (EffectOptions.class) {
            if (EffectOptions.cachedPresets == null) {
                // A throwaway MediaPlayer supplies the audio session id for the Equalizer, and
                // both are released in finally whether or not reading succeeds.
                MediaPlayer player = new MediaPlayer();
                JSONArray names = new JSONArray();
                Equalizer equalizer = null;
                try {
                    equalizer = new Equalizer(0, player.getAudioSessionId());
                    for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
                        names.put(equalizer.getPresetName(i));
                    }
                } catch (RuntimeException | UnsatisfiedLinkError e) {
                    Log.w("MeeTube", "equalizer presets: " + e);
                    // On failure the cached result becomes "[]", and because it is cached the
                    // lookup is not tried again.
                    names = new JSONArray();
                } finally {
                    if (equalizer != null) {
                        equalizer.release();
                    }
                    player.release();
                }
                EffectOptions.cachedPresets = names.toString();
            }
            return EffectOptions.cachedPresets;
        }
    }

    @android.webkit.JavascriptInterface
    public void effects(int boost, int preset) {
        video.playbackOptions.level = boost;
        // The preset index is clamped to 0..2, so 7 selects PRESETS[2] and -1 selects PRESETS[0].
        video.playbackOptions.preset = EffectOptions.PRESETS[Math.max(0, Math.min(2, preset))];
        // level and preset are written before Thread.start, so the new thread sees them, and the
        // JavaScript caller returns without waiting for applyBest.
        new Thread(video.playbackOptions::applyBest, "meetube-effects").start();
    }
}
