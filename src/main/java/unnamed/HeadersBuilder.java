/*
 * The header list of a request being built.
 */
package unnamed;

public final class HeadersBuilder {
    public final okhttp3.Headers.Builder builder = new okhttp3.Headers.Builder();
}
