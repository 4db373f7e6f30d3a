/*
 * A failed licence or provisioning request, with the request it was for.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.datasource.DataSpec;

import java.io.IOException;
import java.util.Map;

/**
 * An IOException that keeps the data spec, URI, headers and byte count of the failed DRM request,
 * for LicenseCallback to copy into media3's MediaDrmCallbackException together with the cause.
 */
public class DrmException extends IOException {
    public final DataSpec dataSpec;
    public final Uri uri;
    public final Map responseHeaders;
    public final long bytesLoaded;

    public DrmException(DataSpec dataSpec, Uri uri, Map responseHeaders, long bytesLoaded, Throwable cause) {
        super(cause);
        this.dataSpec = dataSpec;
        this.uri = uri;
        this.responseHeaders = responseHeaders;
        this.bytesLoaded = bytesLoaded;
    }
}
