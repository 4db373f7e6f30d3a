// Stand-in for the engine's Bundle key helper EmptyKey's static initialiser calls: called members only (dead path).
package unnamed;

public class BundleKeys {
    public static void reserve(int... keys) {
    }
}
