/*
 * Makes request bodies from bytes.
 */
package unnamed;

public final class RequestBodies {

    /** defaultsMask is a Kotlin default-argument mask (7 no content type, 6 typed); a null type means none. */
    public static RequestBody create(int defaultsMask, MediaTypes contentType, byte[] content) {
        return new RequestBody(okhttp3.RequestBody.create(content, contentType == null ? null : contentType.type));
    }
}
