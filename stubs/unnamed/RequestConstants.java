// Stand-in for the vendored OkHttp constant read (and unused) by TypedHolder.provision (dead path).
package unnamed;

public final class RequestConstants {
    public static int value;
}
