/*
 * Shared default TypedHolder constant, constructed with the byte 27.
 */
package unnamed;

public interface Constants {
	public static final TypedHolder DEFAULT_SPEC = new TypedHolder((byte) 27);
}
