/*
 * The DRM scheme the protected-pieces path asks the device for: Widevine.
 */
package unnamed;

import androidx.media3.common.C;

import java.util.UUID;

public final class DrmSchemes {
    public static final UUID schemeUuid = C.WIDEVINE_UUID;
}
