/*
 * The HTTP client: the served OkHttp client and the queue its calls run on. Built from an
 * OkHttpClient it also carries the user agent the OkHttp data sources send (the role of media3's
 * OkHttpDataSource.Factory).
 */
package unnamed;

import okhttp3.OkHttpClient;

public final class CallFactory {
    public final OkHttpClient client;
    public final WorkQueue workQueue;
    public String userAgent;

    /** StreamUrls' client, built from its settings. */
    public CallFactory(HttpClientBuilder builder) {
        this.client = builder.toOkHttp().build();
        this.workQueue = new WorkQueue(client.dispatcher().executorService());
    }

    public CallFactory(OkHttpClient client) {
        this.client = client;
        this.workQueue = new WorkQueue(client.dispatcher().executorService());
    }
}
