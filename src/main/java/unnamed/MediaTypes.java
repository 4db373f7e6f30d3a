/*
 * A parsed content type (OkHttp's MediaType).
 */
package unnamed;

public final class MediaTypes {
    /** An HTTP token (RFC 7230 tchar run). */
    public static final SearchPattern TOKEN = new SearchPattern("[a-zA-Z0-9-!#$%&'*+.^_`{|}~]+");
    /** The same pattern under TaggedSizedSource's name. */
    public static final SearchPattern parser = TOKEN;

    public final okhttp3.MediaType type;

    public MediaTypes(okhttp3.MediaType type) {
        this.type = type;
    }
}
