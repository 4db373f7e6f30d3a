/*
 * The device's DRM scheme (android.media.MediaDrm), made once per NativeVideo. provideProvisionResponse
 * applies a key (licence) answer to a session and returns its key-set id; onKeySuccess applies a
 * provisioning answer: the names are those the callers use.
 */
package unnamed;

import android.media.DeniedByServerException;
import android.media.MediaDrm;
import android.media.NotProvisionedException;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public final class MediaDrmWrapper {
    public final MediaDrm mediaDrm;

    public MediaDrmWrapper(UUID uuid) throws UnsupportedSchemeException {
        this.mediaDrm = new MediaDrm(uuid);
    }

    public byte[] provideProvisionResponse(byte[] sessionId, byte[] response) throws NotProvisionedException, DeniedByServerException {
        return mediaDrm.provideKeyResponse(sessionId, response);
    }

    public void onKeySuccess(byte[] response) throws DeniedByServerException {
        mediaDrm.provideProvisionResponse(response);
    }

    public void release() {
        mediaDrm.release();
    }
}
