// Stand-in for the engine's queued event: type only (dead path).
package unnamed;

public class QueuedEvent {
}
