/*
 * The device cannot make a MediaDrm for the scheme; the cause is the platform's exception.
 */
package unnamed;

public final class DrmUnsupportedException extends Exception {
    public DrmUnsupportedException(Exception cause) {
        super(cause);
    }
}
