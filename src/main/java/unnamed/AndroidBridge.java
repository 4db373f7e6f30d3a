/*
 * The page's "MeeTubeAndroid" object: the pending link, voice input, text entry, auto
 * picture-in-picture, the launcher logo, codec and display queries. Calls arrive on the JavaBridge
 * thread, so anything touching the WebView, the recognizer or plain fields is posted to the UI
 * thread.
 */
package unnamed;

import android.view.Display;
import android.webkit.JavascriptInterface;

import io.yash.meetube.tv.MainActivity;

public final class AndroidBridge {
    public final MainActivity activity;

    public AndroidBridge(MainActivity activity) {
        this.activity = activity;
    }

    /** The link the app was opened with, handed out once; "" when there is none. */
    @JavascriptInterface
    public final String link() {
        String link = activity.pendingLink;
        activity.pendingLink = "";
        return link;
    }

    /** While on, Enter keys reach the focused element instead of meetubeKey. */
    @JavascriptInterface
    public final void voiceMode(boolean on) {
        activity.voiceMode = on;
    }

    /** Whether leaving the app with a playing video enters picture-in-picture. */
    @JavascriptInterface
    public final void autoPip(final boolean on) {
        activity.webView.post(() -> activity.autoPip = on);
    }

    /** The launcher logo alias (the part after io.yash.meetube.tv.logo.) to switch to once the user leaves. */
    @JavascriptInterface
    public final void logo(String name) {
        activity.pendingLogo = name;
    }

    @JavascriptInterface
    public final void listen() {
        activity.webView.post(activity.listenTask);
    }

    @JavascriptInterface
    public final void stopListening() {
        activity.webView.post(activity.stopListeningTask);
    }

    /**
     * Whether a decoder plays the codec string at the size and rate; profiles are comma-separated
     * MediaCodecInfo profile constants the decoder must all list.
     */
    @JavascriptInterface
    public final boolean codec(String codec, boolean hardware, String profiles, int width, int height, double fps, boolean allowPerformancePoints) {
        String[] parts = profiles == null || profiles.isEmpty() ? new String[0] : profiles.split(",");
        int[] wanted = new int[parts.length];
        for (int i = 0; i < parts.length; i++) wanted[i] = Integer.parseInt(parts[i].trim());
        return MainActivity.isCodecSupported(MainActivity.mimeFromCodec(codec), hardware, wanted, width, height, fps, allowPerformancePoints);
    }

    /** The default display's mode as {"w":..,"h":..,"fps":..}. */
    @JavascriptInterface
    public final String display() {
        Display.Mode mode = activity.defaultDisplay().getMode();
        return "{\"w\":" + mode.getPhysicalWidth() + ",\"h\":" + mode.getPhysicalHeight() + ",\"fps\":" + mode.getRefreshRate() + "}";
    }
}
