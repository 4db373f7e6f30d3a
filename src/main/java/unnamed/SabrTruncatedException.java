/*
 * A SABR answer ended in the middle of a part or segment.
 */
package unnamed;

import java.io.IOException;

public class SabrTruncatedException extends IOException {
    public SabrTruncatedException(String message) {
        super(message);
    }
}
