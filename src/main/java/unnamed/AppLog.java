/*
 * The app's log.
 */
package unnamed;

import android.util.Log;

/**
 * Sends warnings to the Android log under the one tag meetube.
 */
public final class AppLog {
    public static final String TAG = "meetube";

    public static void warn(String message) {
        Log.w(TAG, message);
    }
}
