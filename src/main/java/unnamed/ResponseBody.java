/*
 * The body of an HTTP answer.
 */
package unnamed;

import java.io.IOException;

import okio.BufferedSource;

/**
 * A thin pass-through over one okhttp3 response body, whose content okhttp3 lets be read only
 * once, through source or bytes; close releases it.
 */
public final class ResponseBody {
    public final okhttp3.ResponseBody body;

    public ResponseBody(okhttp3.ResponseBody body) {
        this.body = body;
    }

    public void close() {
        body.close();
    }

    public BufferedSource source() {
        return body.source();
    }

    /** -1 when unknown. */
    public long contentLength() {
        return body.contentLength();
    }

    /** The content type. */
    public okhttp3.MediaType contentType() {
        return body.contentType();
    }

    /**
     * Loads the whole body into memory; okhttp3 throws IOException if the read fails or the bytes
     * differ from a stated Content-Length.
     */
    public byte[] bytes() throws IOException {
        return body.bytes();
    }
}
