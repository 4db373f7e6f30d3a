/*
 * The platform hooks of the HTTP client; this runtime keeps no tag for a call.
 */
package unnamed;

public final class RuntimePlatform {
    public static final RuntimePlatform INSTANCE = new RuntimePlatform();

    public Object callTag() {
        return null;
    }
}
