/*
 * The one NetworkClient the app shares.
 */
package unnamed;

public final class NetworkDefaults {
    public static final NetworkClient CLIENT = new NetworkClient();
}
