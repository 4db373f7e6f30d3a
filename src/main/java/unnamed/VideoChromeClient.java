/*
 * Gives video elements a 1x1 bitmap as their default poster and filters web permission requests.
 * Only HTTPS origins on youtube.com or its subdomains get protected-media identifier access. Every
 * other origin, and any request lacking that resource, is denied.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public final class VideoChromeClient extends WebChromeClient {
    @Override
    public final Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        Uri origin = request.getOrigin();
        String host = origin == null ? null : origin.getHost();
        boolean trusted = host != null
                && "https".equals(origin.getScheme())
                && (host.equals("youtube.com") || host.endsWith(".youtube.com"));
        if (!trusted) {
            request.deny();
            return;
        }
        for (String p : request.getResources()) {
            if (PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID.equals(p)) {
                request.grant(new String[] { PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID });
                return;
            }
        }
        request.deny();
    }
}
