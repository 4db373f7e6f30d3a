/*
 * One HTTP request on a client (OkHttp's RealCall role): the served okhttp3 call, run at most once.
 * Built from a client alone (the app's Call), request is filled first and execute runs it, keeping
 * response; cancel stops it from any thread and lets go of the answer.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class HttpCall {
    public CallFactory config;
    public okhttp3.Call call;
    public final AtomicBoolean executed = new AtomicBoolean();
    public Object tag;
    public final RequestBuilder request = new RequestBuilder();
    public volatile Response response;
    public volatile boolean canceled;
    /** The running call, once execute has started it. */
    public volatile Exchange exchange;

    public HttpCall(CallFactory config) {
        this.config = config;
    }

    public HttpCall(CallFactory config, Request request) {
        this.config = config;
        this.call = config.client.newCall(request.request);
    }

    /** Runs the request and keeps the response; returns its status code. */
    public final int execute() throws IOException {
        okhttp3.Call running = call = config.client.newCall(request.build());
        exchange = new Exchange(running);
        if (canceled) running.cancel();
        response = new Response(running.execute());
        return response.code;
    }

    public void cancel() {
        canceled = true;
        okhttp3.Call running = call;
        if (running != null) running.cancel();
        Response answer = response;
        if (answer != null) answer.body.close();
    }

    public final void close() {
        cancel();
    }
}
