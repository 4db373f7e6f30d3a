/*
 * A request failed on one googlevideo host while another listed host is free; the load is retried
 * at once, and StreamUrls.rewriteUrl steers it to the free host.
 */
package unnamed;

import java.io.IOException;

public class ThrottleException extends IOException {
    public ThrottleException(String message, IOException cause) {
        super(message, cause);
    }
}
