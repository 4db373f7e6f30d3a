// Stand-in for the engine's merged analytics-event lambda carrying a name: called members only (dead path).
package unnamed;

public class AnalyticsEvent {
    public final AnalyticsTime eventTime;
    public final String name;
    public final byte kind;

    public AnalyticsEvent(AnalyticsTime eventTime, String name, byte kind) {
        this.eventTime = eventTime;
        this.name = name;
        this.kind = kind;
    }
}
