/*
 * A built HTTP request: its URL and the okhttp3 request.
 */
package unnamed;

public final class Request {
    public final HttpUrl url;
    public final okhttp3.Request request;

    public Request(RequestBuilder builder) {
        this.url = builder.url;
        this.request = builder.build();
    }

    public Request(okhttp3.Request request) {
        this.url = new HttpUrl(request.url().toString());
        this.request = request;
    }
}
