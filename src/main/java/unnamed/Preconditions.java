/*
 * Argument and state checks, and the media-type parser.
 */
package unnamed;

/**
 * Static checks that throw instead of returning: checkNotNull returns its argument unless it is
 * null, check throws IllegalArgumentException with the message when false, and require always
 * throws it.
 */
public final class Preconditions {
    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void require(String message) {
        throw new IllegalArgumentException(message);
    }

    /**
     * okhttp3.MediaType.get throws IllegalArgumentException on malformed media-type text.
     */
    public static MediaType toMediaType(String text) {
        return new MediaType(okhttp3.MediaType.get(text));
    }
}
