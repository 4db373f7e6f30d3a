/*
 * A protected format whose init piece does not name its piece lengths as expected.
 */
package unnamed;

import java.io.IOException;

public final class ProtectedFormatException extends IOException {
    public ProtectedFormatException(String message) {
        super(message);
    }
}
