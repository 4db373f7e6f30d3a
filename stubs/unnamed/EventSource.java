// Stand-in for the engine's media-source event forwarder whose target holds the event sink: called members only (dead path).
package unnamed;

import java.io.IOException;

public class EventSource {
    public EventSource target;
    public EventSink eventSink;

    public interface EventSink {
        void deliverEvent(int windowIndex, BandwidthMeter periodId, Document loadEvent, Filter mediaLoadData, IOException error, boolean wasCanceled);
    }
}
