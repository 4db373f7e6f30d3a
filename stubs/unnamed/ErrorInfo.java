// Stand-in for the vendored Kotlin exception helpers used by TypedHolder's connection loop: called members only (dead path).
package unnamed;

public final class ErrorInfo {
    public static void addSuppressed(Throwable first, Throwable next) {
        first.addSuppressed(next);
    }
}
