/*
 * Keeps navigation inside the WebView, and recreates the activity when the renderer process is
 * gone instead of letting the app die with it.
 */
package unnamed;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.yash.meetube.tv.MainActivity;

public final class MeeTubeWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MeeTubeWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        activity.recreate();
        return true;
    }
}
