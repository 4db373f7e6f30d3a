/*
 * A request built from a RequestBuilder, ready for Exchange.
 */
package unnamed;

public final class RequestWrapper {
    public final okhttp3.Request request;

    public RequestWrapper(RequestBuilder builder) {
        this.request = builder.build();
    }
}
