// Stand-in for the engine's network-type observer (media3 NetworkTypeObserver) as DispatchTask kinds 17 and 18 name it: called members only (dead path).
package unnamed;

import java.util.concurrent.Executor;

public class NetworkTypeMonitor {
    public Executor executor;

    public void updateNetworkType(int networkType) {
    }
}
