// Stand-in for the vendored media3 Timeline a ForwardingTimeline wraps: called members only (dead path).
package unnamed;

public abstract class SourceTimeline extends PlaybackClock {
}
