/*
 * Small logging and failure helpers.
 */
package unnamed;

import android.net.Uri;

import java.io.IOException;

public final class Logger {
    public static void fail(String message) throws IOException {
        throw new IOException(message);
    }

    /** Logs message followed by the URI it is about. */
    public static void warn(Uri uri, String message) {
        AppLog.warn(message + uri);
    }
}
