/*
 * A segment ended before the data source could skip to the asked position.
 */
package unnamed;

public final class TruncatedSegmentException extends SabrTruncatedException {
    public TruncatedSegmentException(String message) {
        super(message);
    }
}
