/*
 * One HTTP call on the served OkHttp client (OkHttp's RealCall role): execute runs it and cancel
 * stops it, also from another thread.
 */
package unnamed;

import java.io.IOException;

public final class Exchange {
    public final okhttp3.Call call;

    public Exchange(okhttp3.Call call) {
        this.call = call;
    }

    public Exchange(CallFactory client, RequestWrapper request) {
        this(client.client.newCall(request.request));
    }

    public Response execute() throws IOException {
        return new Response(call.execute());
    }

    public void cancel() {
        call.cancel();
    }
}
