/*
 * A request to url sent with the app's user agent.
 */
package unnamed;

public final class Call extends HttpCall {
    public Call(CallFactory client, String url, String userAgent) {
        super(client);
        request.url = new HttpUrl(url);
        request.header("User-Agent", userAgent);
    }
}
