/*
 * Runnable for the page's play (mode 0) and pause (mode 1) on the owner's NativeVideo. It writes
 * the page's commandNumber into the video, clears heldAtStall and sets playWhenReady, then schedules a
 * progress update. The two modes differ only in playWhenReady and in whether prepareIfIdle runs.
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

public final class NativeVideoSeekTask implements Runnable {
    public final byte mode;
    public final NativeVideoBridge owner;
    public final int commandNumber;

    public NativeVideoSeekTask(NativeVideoBridge owner, int commandNumber, byte mode) {
        this.mode = mode;
        this.owner = owner;
        this.commandNumber = commandNumber;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                NativeVideo video = owner.video;
                video.commandNumber = commandNumber;
                video.heldAtStall = false;
                video.player.setPlayWhenReady(true);
                // Only mode 0 calls prepareIfIdle; it runs after setPlayWhenReady and before
                // scheduleProgress, so it sees the state just set.
                owner.video.prepareIfIdle();
                owner.video.scheduleProgress();
                return;
            }
            default: {
                NativeVideo video = owner.video;
                video.commandNumber = commandNumber;
                video.heldAtStall = false;
                video.player.setPlayWhenReady(false);
                owner.video.scheduleProgress();
                return;
            }
        }
    }
}
