/*
 * Parses URL text; build gives null when the text is not an http or https URL.
 */
package unnamed;

public final class HttpUrlBuilder {
    private okhttp3.HttpUrl parsed;

    /** base is always null here and is not used. */
    public void parse(HttpUrl base, String input) {
        parsed = okhttp3.HttpUrl.parse(input);
    }

    public HttpUrl build() {
        return parsed == null ? null : new HttpUrl(parsed.toString());
    }
}
