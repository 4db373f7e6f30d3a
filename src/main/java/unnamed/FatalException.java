/*
 * An HTTP answer with a status that is not success: the code and the answer's headers.
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

public class FatalException extends IOException {
    public final int responseCode;
    public final Map headers;

    public FatalException(int responseCode, IOException cause, Map headers) {
        super("Response code: " + responseCode, cause);
        this.responseCode = responseCode;
        this.headers = headers;
    }
}
