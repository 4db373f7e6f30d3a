/*
 * A SABR failure that retrying the same session cannot mend. code names its kind ("expired",
 * "protection", "stream", "player", "sabr nothing came" or "sabr " + the server's text) for the
 * error report to the page.
 */
package unnamed;

public final class SabrException extends UnrecoverableLoadException {
    public final String code;

    public SabrException(String code, String message) {
        super(message);
        this.code = code;
    }
}
