/*
 * A future whose value is set once by the task that computes it.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public class ValueFuture extends CompletableFuture<Object> implements ErrorState {
}
