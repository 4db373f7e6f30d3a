/*
 * A result slot that a failure can be stored into once (TypedHolder kind 19's value).
 */
package unnamed;

public interface ErrorState {
}
