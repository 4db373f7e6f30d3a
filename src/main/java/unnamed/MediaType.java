/*
 * A parsed media type: the okhttp3 type it stands for.
 */
package unnamed;

public final class MediaType {
    public static MediaTypes companion;

    public final okhttp3.MediaType type;

    public MediaType(okhttp3.MediaType type) {
        this.type = type;
    }
}
