/*
 * A request body: the okhttp3 body it stands for.
 */
package unnamed;

public final class RequestBody {
    public final okhttp3.RequestBody body;

    public RequestBody(okhttp3.RequestBody body) {
        this.body = body;
    }

    public static RequestBody create(int defaultsMask, MediaType contentType, byte[] content) {
        return new RequestBody(okhttp3.RequestBody.create(content, contentType.type));
    }
}
