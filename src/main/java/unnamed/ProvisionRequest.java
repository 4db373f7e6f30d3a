/*
 * A DRM provisioning request as TypedHolder.provision takes it: the server URL and the signed
 * request bytes.
 */
package unnamed;

public final class ProvisionRequest {
    public final String defaultUrl;
    public final byte[] data;

    public ProvisionRequest(String defaultUrl, byte[] data) {
        this.defaultUrl = defaultUrl;
        this.data = data;
    }
}
