/*
 * A base URL of a manifest track.
 */
package unnamed;

import androidx.media3.exoplayer.dash.manifest.BaseUrl;

public final class SourceUri {
    public final BaseUrl baseUrl;

    public SourceUri(String url) {
        this.baseUrl = new BaseUrl(url);
    }
}
