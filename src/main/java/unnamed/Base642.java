/*
 * Holds the standard Base64 alphabet as UTF-8 bytes in ALPHABET, built once in the static
 * initializer.
 */
package unnamed;

public abstract class Base642 {
    public static final byte[] ALPHABET;

    static {
        ALPHABET = ByteSequence.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").bytes;
        ByteSequence.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
