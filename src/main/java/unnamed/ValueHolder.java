/*
 * Supplies one fixed value; NativeVideo hands the player builder its track selector (kind 9) and
 * load control (kind 8) this way.
 */
package unnamed;

public final class ValueHolder {
    public final Object value;
    public final byte kind;

    public ValueHolder(Object value, byte kind) {
        this.value = value;
        this.kind = kind;
    }

    public final Object get() {
        return value;
    }
}
