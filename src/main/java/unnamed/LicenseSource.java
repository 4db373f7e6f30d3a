/*
 * Relays a DRM licence request to the page and waits for its answer: the request bytes go out in
 * Base64 under a fresh request id, and MeeTubeVideo.licensed hands the answer back for that id.
 * "!" (no licence) fails for good; a waiter let go without an answer fails so it may be asked again.
 */
package unnamed;

import android.util.Base64;
import android.webkit.WebView;

import io.yash.meetube.tv.NativeVideo;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InterruptedIOException;

public final class LicenseSource {
    public final NativeVideo video;

    public LicenseSource(NativeVideo video) {
        this.video = video;
    }

    public byte[] fetch(byte[] data) throws IOException {
        int rid = video.activeCount.incrementAndGet();
        PendingWaiter waiter = new PendingWaiter();
        video.pendingWaiters.put(rid, waiter);
        String script = "window.MeeTubeNative&&MeeTubeNative.license(" + rid + ","
                + JSONObject.quote(Base64.encodeToString(data, Base64.NO_WRAP)) + ","
                + JSONObject.quote(video.sessionId) + ")";
        video.mainHandler.post(() -> {
            WebView webView = video.webView;
            if (webView != null) {
                webView.evaluateJavascript(script, null);
            }
        });
        try {
            waiter.latch.await();
        } catch (InterruptedException e) {
            throw new InterruptedIOException("licence request " + rid + " interrupted");
        } finally {
            video.pendingWaiters.remove(rid);
        }
        if (waiter.unavailable) {
            // The page has no licence for it: asking again cannot help.
            throw new UnrecoverableLoadException("licence for request " + rid + " unavailable");
        }
        if (waiter.data == null) {
            throw new IOException("no licence for request " + rid);
        }
        return waiter.data;
    }
}
