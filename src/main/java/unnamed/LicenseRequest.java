/*
 * A DRM key request as TypedHolder.fetchLicense takes it: the opaque bytes the page must answer.
 */
package unnamed;

public final class LicenseRequest {
    public final byte[] data;

    public LicenseRequest(byte[] data) {
        this.data = data;
    }
}
