/*
 * A listener or route held by identity only: no members are called on it.
 */
package unnamed;

public interface Listener {
}
