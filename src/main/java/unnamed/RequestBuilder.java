/*
 * Collects the URL, headers, method and body of an HTTP request (OkHttp's Request.Builder role).
 */
package unnamed;

public class RequestBuilder {
    public HttpUrl url;
    public HeadersBuilder headers = new HeadersBuilder();
    public String method = "GET";
    public RequestBody body;

    public void url(String url) {
        this.url = new HttpUrl(url);
    }

    /** Replaces any earlier value of the header. */
    public void header(String name, String value) {
        headers.builder.set(name, value);
    }

    public void method(String method, RequestBody body) {
        this.method = method;
        this.body = body;
    }

    public okhttp3.Request build() {
        return new okhttp3.Request.Builder()
                .url(url.url)
                .headers(headers.builder.build())
                .method(method, body == null ? null : body.body)
                .build();
    }
}
