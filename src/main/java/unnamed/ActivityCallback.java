/*
 * One callback object in several roles, picked by a byte code: 20 hands a status to the page of a
 * MainActivity, 21 maps a group index of a MatchResultList to its group, and 25 wakes the listeners
 * of a FrameTimeline on the playback thread after a seek outside the player's window.
 */
package unnamed;

import androidx.media3.exoplayer.PlayerMessage;

import io.yash.meetube.tv.MainActivity;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class ActivityCallback implements PlayerMessage.Target, Function1<Object, Object> {
    public final Object target;
    public final byte kind;

    public ActivityCallback(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    /** Calls window.meetubeStatus(state, text) on the UI thread; callers run on any thread. */
    public final void emit(String state, String text) {
        final MainActivity activity = (MainActivity) target;
        final String script = "window.meetubeStatus&&meetubeStatus(" + JSONObject.quote(state) + "," + JSONObject.quote(text) + ")";
        activity.runOnUiThread(() -> activity.webView.evaluateJavascript(script, null));
    }

    @Override
    public final Object invoke(Object value) {
        return ((MatchResultList) target).group((Integer) value);
    }

    @Override
    public final void handleMessage(int messageType, Object payload) {
        ((FrameTimeline) target).notifyListeners();
    }
}
