/*
 * The app's OkHttp client with OkHttp's default settings.
 */
package unnamed;

import okhttp3.OkHttpClient;

public class NetworkClient extends OkHttpClient {
}
