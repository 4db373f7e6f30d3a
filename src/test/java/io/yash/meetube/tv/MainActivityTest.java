/*
 * Builds MainActivity through its full Robolectric lifecycle and inspects its WebView's shadow.
 * The start must load the bundled index.html with the activity's sessionId as the URL fragment,
 * and must register both the MeeTubeAndroid and MeeTubeVideo JavaScript interfaces.
 */
package io.yash.meetube.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The app's start: the README's start command runs this and prints what the page is given. */
    @Test
    public void startLoadsThePageWithBothBridges() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        Object android = web.getJavascriptInterface("MeeTubeAndroid");
        Object video = web.getJavascriptInterface("MeeTubeVideo");
        // These lines print before any assert, so the loaded URL and the bridge classes still show
        // when an assert below fails.
        System.out.println("loaded: " + web.getLastLoadedUrl());
        System.out.println("MeeTubeAndroid: " + android.getClass().getName());
        System.out.println("MeeTubeVideo: " + video.getClass().getName());
        assertEquals("file:///android_asset/index.html#" + activity.sessionId, web.getLastLoadedUrl());
        assertNotNull(android);
        assertNotNull(video);
    }
}
