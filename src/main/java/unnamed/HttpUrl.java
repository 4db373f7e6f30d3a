/*
 * An HTTP or HTTPS URL that parsed; url is its full text.
 */
package unnamed;

public final class HttpUrl {
    public final String url;

    public HttpUrl(String url) {
        this.url = url;
    }

    public java.net.URI uri() {
        return java.net.URI.create(url);
    }
}
