// Stand-in for the engine's analytics collector that DispatchTask's renderer-event kinds report to: called members only (dead path).
package unnamed;

public class AnalyticsDispatcher {
    public AnalyticsTime currentEventTime() {
        return new AnalyticsTime();
    }

    public void sendEvent(AnalyticsTime eventTime, int eventType, Object event) {
    }
}
