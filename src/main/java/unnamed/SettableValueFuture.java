/*
 * The ValueFuture a caller makes and hands to the task that completes it.
 */
package unnamed;

public final class SettableValueFuture extends ValueFuture {
}
