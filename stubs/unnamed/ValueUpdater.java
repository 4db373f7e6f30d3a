// Stand-in for the engine's value-update function of SelectorPair: called members only (dead path).
package unnamed;

public interface ValueUpdater {
    Object apply(Object value);
}
