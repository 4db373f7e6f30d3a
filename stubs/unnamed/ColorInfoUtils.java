// Stand-in for the vendored ISO colour-code mapping of the Matroska path: called members only (dead path).
package unnamed;

public final class ColorInfoUtils {
    public static int toColorTransfer(int isoTransferCharacteristics) {
        return -1;
    }

    public static int toColorSpace(int isoColorPrimaries) {
        return -1;
    }
}
