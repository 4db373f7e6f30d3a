/*
 * The page's word on a renewal it did on its own (kind 6): the status is logged as a step, and an
 * "ok" prepares a player that gave up while the URL was stale.
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

public final class RenewedTask implements Runnable {
    public final NativeVideoBridge bridge;
    public final String status;
    public final String task;
    public final byte kind;

    public RenewedTask(NativeVideoBridge bridge, String status, String task, byte kind) {
        this.bridge = bridge;
        this.status = status;
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NativeVideo video = bridge.video;
        video.logStep("renewed: " + status);
        if ("ok".equals(status)) {
            video.prepareIfIdle();
        }
        video.scheduleProgress();
    }
}
