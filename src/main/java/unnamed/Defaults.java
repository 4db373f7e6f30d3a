/*
 * Shared constant values.
 */
package unnamed;

public final class Defaults {
    public static final byte[] EMPTY_BYTES = new byte[0];
}
