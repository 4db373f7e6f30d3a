// Stand-in for the engine's queued-event consumer: called members only (dead path).
package unnamed;

public interface EventConsumer {
    void accept(QueuedEvent event);
}
