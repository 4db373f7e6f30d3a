// Stand-in for the engine's merged analytics-event lambda carrying an error: called members only (dead path).
package unnamed;

public class AnalyticsErrorEvent {
    public final AnalyticsTime eventTime;
    public final Exception error;
    public final byte kind;

    public AnalyticsErrorEvent(AnalyticsTime eventTime, Exception error, byte kind) {
        this.eventTime = eventTime;
        this.error = error;
        this.kind = kind;
    }
}
