/*
 * A load failure that must not be retried: the app's load-error policy answers it with "fail now".
 */
package unnamed;

import java.io.IOException;

public class UnrecoverableLoadException extends IOException {
    public UnrecoverableLoadException(String message) {
        super(message);
    }
}
