/*
 * Key class whose static initializer, run on class load, reserves keys 0 through 4 with BundleKeys
 * and fields 5 and 6 with MediaUtil.
 */
package unnamed;

public final class EmptyKey {

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof EmptyKey) {
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        EmptyKey name = null;
        return name.hashCode();
    }

    static {
        BundleKeys.reserve(0, 1, 2, 3, 4);
        MediaUtil.reserveField(5);
        MediaUtil.reserveField(6);
    }
}
