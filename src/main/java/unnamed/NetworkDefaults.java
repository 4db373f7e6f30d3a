/*
 * The one OkHttpClient the app shares.
 */
package unnamed;

import okhttp3.OkHttpClient;

public final class NetworkDefaults {
    public static final OkHttpClient CLIENT = new OkHttpClient();
}
