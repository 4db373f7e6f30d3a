// Stand-in for the vendored codec utilities: called members only (dead path).
package unnamed;

public final class MediaUtil {
    public static int parseErrorCode(String diagnosticInfo) {
        return 0;
    }

    public static void reserveField(int field) {
    }
}
