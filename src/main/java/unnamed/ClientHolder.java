/*
 * A second client for live segments past the known head, which the server holds back until they
 * are made: StreamUrls' settings with a longer read timeout.
 */
package unnamed;

import java.util.Collections;

import okhttp3.Protocol;

public final class ClientHolder {
    public static final CallFactory LONG_READ_CLIENT;

    static {
        HttpClientBuilder builder = new HttpClientBuilder();
        builder.connectTimeoutMillis = 4000;
        builder.readTimeoutMillis = 30000;
        builder.protocols = Collections.singletonList(Protocol.HTTP_1_1);
        LONG_READ_CLIENT = new CallFactory(builder);
    }

    private ClientHolder() {
    }
}
