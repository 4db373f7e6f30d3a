// Stand-in for the vendored DRM provisioning manager that CodecHandler type 1 reports to: called members only (dead path).
package unnamed;

import java.util.HashSet;

public class CryptoPanReporter {
    public Object pendingSession;
    public HashSet sessions = new HashSet();

    public void onProvisionError(Exception error, boolean fromResponse) {
    }
}
