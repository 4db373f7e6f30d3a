/*
 * A client setting StreamUrls hands its client builder, compared by identity. toOkHttp does not
 * pass it on, so the client keeps OkHttp's default for it.
 */
package unnamed;

public final class ClientSetting {
    public static final ClientSetting INSTANCE = new ClientSetting();

    private ClientSetting() {
    }
}
