/*
 * The settings StreamUrls gives its OkHttp client; toOkHttp hands them to OkHttp's own builder.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public final class HttpClientBuilder {
    public int connectTimeoutMillis = 10000;
    public int readTimeoutMillis = 10000;
    public boolean retryOnConnectionFailure = true;
    public List<Protocol> protocols = Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1);
    /** Cleared when a setting changes the routes; OkHttp keeps its own. */
    public Object routeDatabase;
    public ClientSetting clientSetting;

    public OkHttpClient.Builder toOkHttp() {
        return new OkHttpClient.Builder()
                .connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeoutMillis, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(retryOnConnectionFailure)
                .protocols(protocols);
    }
}
