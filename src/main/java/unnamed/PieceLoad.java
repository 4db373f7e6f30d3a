/*
 * One protected piece being loaded: cancelling it stops its fetch loop and its running call.
 */
package unnamed;

public final class PieceLoad {
    public volatile boolean cancelled;
    public volatile Call activeCall;

    public final void cancel() {
        cancelled = true;
        Call call = activeCall;
        if (call != null) {
            call.cancel();
        }
    }
}
