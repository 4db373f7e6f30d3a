/*
 * An HTTP answer: the final request, status, headers and body of an okhttp3 response.
 */
package unnamed;

public final class Response {
    public final Request request;
    public final int code;
    public final String message;
    public final boolean isSuccessful;
    public final ResponseHeaders headers;
    public final ResponseBody body;

    public Response(okhttp3.Response response) {
        this.request = new Request(response.request());
        this.code = response.code();
        this.message = response.message();
        this.isSuccessful = response.isSuccessful();
        this.headers = new ResponseHeaders(response.headers());
        this.body = new ResponseBody(response.body());
    }

    /** The last value of the header, or null. */
    public static String header(Response response, String name) {
        return response.headers.get(name);
    }

    public void close() {
        body.close();
    }
}
