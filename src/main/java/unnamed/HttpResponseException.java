/*
 * A status that is not success from the OkHttp data source, so the load-error policy sees its code
 * like any FatalException's.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public final class HttpResponseException extends FatalException {

    public HttpResponseException(int responseCode, IOException cause, Map headers) {
        super(responseCode, cause, headers);
    }
}
