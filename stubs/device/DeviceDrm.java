// Stand-in for the device's DRM (Widevine through android.media.MediaDrm), which Robolectric's device lacks: sessions, key requests and answers, no decryption.
package device;

import android.os.PersistableBundle;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.decoder.CryptoConfig;
import androidx.media3.exoplayer.drm.ExoMediaDrm;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A key request carries the stream's init data (its pssh box); the answer given for a session is kept as its keys. */
public final class DeviceDrm implements ExoMediaDrm {
    /** The licence answers given, by session number. */
    public final Map<Integer, byte[]> keys = Collections.synchronizedMap(new HashMap<>());
    private int sessions;

    @Override
    public void setOnEventListener(OnEventListener listener) {
    }

    @Override
    public void setOnKeyStatusChangeListener(OnKeyStatusChangeListener listener) {
    }

    @Override
    public void setOnExpirationUpdateListener(OnExpirationUpdateListener listener) {
    }

    @Override
    public synchronized byte[] openSession() {
        return new byte[] {(byte) ++sessions};
    }

    @Override
    public void closeSession(byte[] sessionId) {
    }

    @Override
    public KeyRequest getKeyRequest(byte[] scope, List<DrmInitData.SchemeData> schemeDatas, int keyType, HashMap<String, String> optionalParameters) {
        return new KeyRequest(schemeDatas.get(0).data, "");
    }

    @Override
    public byte[] provideKeyResponse(byte[] scope, byte[] response) {
        keys.put((int) scope[0], response);
        return null;
    }

    @Override
    public ProvisionRequest getProvisionRequest() {
        return new ProvisionRequest(new byte[0], "");
    }

    @Override
    public void provideProvisionResponse(byte[] response) {
    }

    @Override
    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        return Collections.emptyMap();
    }

    @Override
    public boolean requiresSecureDecoder(byte[] sessionId, String mimeType) {
        return false;
    }

    @Override
    public void acquire() {
    }

    @Override
    public void release() {
    }

    @Override
    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
    }

    @Override
    public PersistableBundle getMetrics() {
        return null;
    }

    @Override
    public String getPropertyString(String propertyName) {
        return "";
    }

    @Override
    public byte[] getPropertyByteArray(String propertyName) {
        return new byte[0];
    }

    @Override
    public void setPropertyString(String propertyName, String value) {
    }

    @Override
    public void setPropertyByteArray(String propertyName, byte[] value) {
    }

    @Override
    public CryptoConfig createCryptoConfig(byte[] sessionId) {
        // Not media3's FrameworkCryptoConfig, so the decoders get no MediaCrypto (the samples are clear).
        return new CryptoConfig() {
        };
    }

    @Override
    public int getCryptoType() {
        return C.CRYPTO_TYPE_FRAMEWORK;
    }
}
