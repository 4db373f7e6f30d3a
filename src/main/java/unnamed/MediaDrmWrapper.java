/*
 * The device's DRM scheme, made once per NativeVideo: media3's FrameworkMediaDrm over
 * android.media.MediaDrm, which the protected pieces' DRM sessions use. provideKeyResponse
 * applies a key (licence) answer to a session and returns its key-set id; provideProvisionResponse
 * applies a provisioning answer.
 */
package unnamed;

import android.media.DeniedByServerException;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;

import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;

import java.util.UUID;

public final class MediaDrmWrapper {
    public final ExoMediaDrm drm;

    public MediaDrmWrapper(UUID uuid) throws UnsupportedSchemeException {
        try {
            this.drm = FrameworkMediaDrm.newInstance(uuid);
        } catch (UnsupportedDrmException e) {
            throw new UnsupportedSchemeException("no DRM for " + uuid);
        }
    }

    public byte[] provideKeyResponse(byte[] sessionId, byte[] response) throws NotProvisionedException, DeniedByServerException {
        return drm.provideKeyResponse(sessionId, response);
    }

    public void provideProvisionResponse(byte[] response) throws DeniedByServerException {
        drm.provideProvisionResponse(response);
    }

    public void release() {
        drm.release();
    }
}
