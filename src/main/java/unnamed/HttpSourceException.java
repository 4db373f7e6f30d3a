/*
 * An HTTP data source failure with a media3 error code (1004 malformed URL, 2000 I/O, 2008 position
 * out of range): media3's HttpDataSourceException without the DataSpec.
 */
package unnamed;

import androidx.media3.datasource.HttpDataSource.HttpDataSourceException;

import java.io.IOException;

public class HttpSourceException extends HttpDataSourceException {

    public HttpSourceException(int errorCode) {
        super(null, errorCode, TYPE_OPEN);
    }

    public HttpSourceException(int errorCode, String message) {
        super(message, null, errorCode, TYPE_OPEN);
    }

    public HttpSourceException(IOException cause, int errorCode, int type) {
        super(cause, null, errorCode, type);
    }

    /** Keeps cause; the code is the one media3 picks for it (timeout, cleartext, other). */
    public static HttpSourceException fromIoException(IOException cause, int type) {
        return new HttpSourceException(cause, createForIOException(cause, null, type).reason, type);
    }
}
