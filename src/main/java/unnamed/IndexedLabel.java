/*
 * Pairs an int index with a string label; the two key constants are 0 and 1 rendered in base 36,
 * that is "0" and "1".
 */
package unnamed;

public final class IndexedLabel {
    public static final String FIELD_ZERO_KEY = Integer.toString(0, 36);
    public static final String FIELD_ONE_KEY = Integer.toString(1, 36);
    public final String label;
    public final int index;

    public IndexedLabel(int trackType, String propertyName) {
        this.label = propertyName;
        this.index = trackType;
    }
}
