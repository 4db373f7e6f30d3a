// Stand-in for the engine's analytics event time: type only (dead path).
package unnamed;

public class AnalyticsTime {
}
