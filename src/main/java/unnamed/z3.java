/*
 * A connection setting StreamUrls hands its client builder, compared by identity. Which OkHttp
 * setting it was is not visible in the tree, so the client keeps OkHttp's default for it.
 */
package unnamed;

public final class z3 {
    public static final z3 m = new z3();

    private z3() {
    }
}
