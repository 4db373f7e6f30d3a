/*
 * A failure stored as the result of an ErrorState.
 */
package unnamed;

public final class ErrorWrapper {
    public final Throwable cause;

    public ErrorWrapper(Throwable cause) {
        this.cause = cause;
    }
}
