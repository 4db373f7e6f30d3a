// Stand-in for the engine's Runnable that stores a SelectorPair value on the primary looper: called members only (dead path).
package unnamed;

public class ValueUpdateTask implements Runnable {
    public final SelectorPair pair;
    public final Object value;
    public final byte kind;

    public ValueUpdateTask(SelectorPair pair, Object value, byte kind) {
        this.pair = pair;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
