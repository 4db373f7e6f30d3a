/*
 * A protected piece request that the stall watchdog claimed; the fetch is retried, and an init
 * piece still stalled after the retries fails with it.
 */
package unnamed;

import java.io.IOException;

public final class PieceStalledException extends IOException {
    public PieceStalledException() {
        super("protected piece stalled");
    }
}
