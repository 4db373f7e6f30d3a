/*
 * The app's DRM callback as media3's DRM sessions ask it: key requests go to fetchLicense (the
 * page relay of a holder whose value is a LicenseSource), provisioning requests to provision.
 */
package unnamed;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import java.util.Collections;
import java.util.UUID;

public interface LicenseCallback extends MediaDrmCallback {
    byte[] fetchLicense(UUID uuid, LicenseRequest licenseRequest) throws DrmException;

    byte[] provision(ProvisionRequest provisionRequest) throws DrmException;

    @Override
    default byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        try {
            return fetchLicense(uuid, new LicenseRequest(request.getData()));
        } catch (DrmException e) {
            throw new MediaDrmCallbackException(e.dataSpec, e.uri, Collections.emptyMap(), e.bytesLoaded, e.getCause());
        }
    }

    @Override
    default byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        try {
            return provision(new ProvisionRequest(request.getDefaultUrl(), request.getData()));
        } catch (DrmException e) {
            throw new MediaDrmCallbackException(e.dataSpec, e.uri, Collections.emptyMap(), e.bytesLoaded, e.getCause());
        }
    }
}
