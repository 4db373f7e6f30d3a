// Stand-in for the vendored codec error base of DecoderException: called members only (dead path).
package unnamed;

public class MediaException extends Exception {
    public MediaException(String message, Throwable cause) {
        super(message, cause);
    }
}
