/*
 * What NativeVideo lets go of when the activity is destroyed: the plain-HTTP client's calls, and
 * its loading state (SABR session, piece loader, live timeline, and every licence waiter).
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

public final class RequestQueue {
    public final NativeVideo video;

    public RequestQueue(NativeVideo video) {
        this.video = video;
    }

    public void cancelAll() {
        NetworkDefaults.CLIENT.dispatcher().cancelAll();
        video.releaseResources();
    }
}
