// Stand-in for the engine's DRM session manager (media3 DefaultDrmSessionManager): called members only (dead path).
package unnamed;

import android.os.Looper;

import java.util.ArrayList;

public class SessionManager {
    public int prepareCount;
    public Looper playbackLooper;
    public final ArrayList references = new ArrayList();

    public Object acquireSession(Looper looper, Object eventDispatcher, TrackFormat format, boolean shouldReportError) {
        return null;
    }
}
