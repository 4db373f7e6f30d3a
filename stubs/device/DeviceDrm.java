// Stand-in for the device's DRM (Widevine behind android.media.MediaDrm), which Robolectric's device lacks: a shadow with sessions, key requests and answers, no decryption.
package device;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import androidx.media3.common.C;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** A key request carries the stream's init data (its pssh box); the answer given for a session is kept as its keys. */
@Implements(MediaDrm.class)
public class DeviceDrm {
    /** The licence answers given, by session. */
    public final Map<ByteBuffer, byte[]> keys = Collections.synchronizedMap(new HashMap<>());
    private int sessions;

    @Implementation
    protected void native_setup(Object drm, byte[] uuid, String packageName) throws UnsupportedSchemeException {
        ByteBuffer scheme = ByteBuffer.wrap(uuid);
        if (scheme.getLong() != C.WIDEVINE_UUID.getMostSignificantBits() || scheme.getLong() != C.WIDEVINE_UUID.getLeastSignificantBits()) {
            throw new UnsupportedSchemeException("no DRM plug-in for this scheme");
        }
    }

    @Implementation
    protected synchronized byte[] openSessionNative(int level) {
        return new byte[] {(byte) ++sessions};
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequestNative(byte[] scope, byte[] init, String mimeType, int keyType, HashMap<String, String> optionalParameters) {
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", init);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        keys.put(ByteBuffer.wrap(scope.clone()), response);
        return null;
    }

    /** The plug-in's properties: media3 reads its version. */
    @Implementation
    protected String getPropertyString(String name) {
        return MediaDrm.PROPERTY_VERSION.equals(name) ? "1.0" : "";
    }
}
