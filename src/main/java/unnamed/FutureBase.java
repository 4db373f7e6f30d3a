/*
 * Stores results into ErrorState futures: a failure is stored only while the future has no result,
 * and storing it wakes every get() caller, which then throws ExecutionException with the cause.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

public final class FutureBase {
    public static final FutureBase atomicHelper = new FutureBase();

    public boolean compareAndSetValue(ErrorState future, Object expect, Object update) {
        CompletableFuture target = (CompletableFuture) future;
        if (expect != null || target.isDone()) {
            return false;
        }
        if (update instanceof ErrorWrapper) {
            return target.completeExceptionally(((ErrorWrapper) update).cause);
        }
        return target.complete(update);
    }

    public static void complete(ErrorState future) {
    }
}
