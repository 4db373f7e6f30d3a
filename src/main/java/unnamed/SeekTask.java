/*
 * Moves a video to a position given in seconds. It stores the page's command number and takes the
 * video out of its hold at the stall point. While the manifest is awaited it only records the time in milliseconds and
 * schedules progress. Otherwise it moves a SABR session's server time, cancels requests on streams
 * that miss the new time, and wakes waiters. It then seeks the player, posting a callback when the
 * target falls outside the window.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;

import io.yash.meetube.tv.NativeVideo;

public final class SeekTask implements Runnable {

    public final NativeVideoBridge holder;
    public final int commandNumber;
    public final double seconds;

    public SeekTask(NativeVideoBridge holder, int commandNumber, double seconds) {
        this.holder = holder;
        this.commandNumber = commandNumber;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        NativeVideo v = holder.video;
        v.commandNumber = commandNumber;
        v.fitted = true;
        // Only a video still held at the stall point gets the player option change, and the flag is cleared
        // first so this happens once per transition.
        if (v.heldAtStall) {
            v.heldAtStall = false;
            v.player.setPlayWhenReady(true);
        }
        holder.video.logStep("the page seeks to " + seconds);
        NativeVideo video = holder.video;
        if (video.awaitingManifest) {
            video.manifestTime = Math.round(seconds * C.MILLIS_PER_SECOND);
            holder.video.scheduleProgress();
            return;
        }
        VideoSession session = video.sabrSession;
        if (session != null) {
            long serverTimeMs = Math.round(seconds * C.MILLIS_PER_SECOND);
            session.setServerTime(serverTimeMs);
            // Streams that do not contain the new time cancel their requests.
            for (SabrStream stream : new SabrStream[] {session.videoTrack, session.audioTrack}) {
                // The stream check takes the millisecond time multiplied by 1000, so 2.5 s becomes
                // 2500 and then 2500000.
                if (!stream.containsTime(serverTimeMs * 1000L)) {
                    stream.cancelRequests(false);
                }
            }
            synchronized (session) {
                // Wakes any threads waiting on the session's monitor after its server time and
                // requests have changed.
                session.notifyAll();
            }
        }
        FrameTimeline span = holder.video.liveTimeline;
        long abs;
        if (span != null) {
            // A pending timeline clamps the time in microseconds before it becomes milliseconds
            // plus one: unclamped, 2.5 s gives 2500000, then 2500, then 2501.
            abs = span.clampedTimeMicros(Math.round(seconds * C.MICROS_PER_SECOND)) / 1000L + 1L;
        } else {
            abs = Math.round(seconds * C.MILLIS_PER_SECOND);
        }
        // 1 when the target lies outside the player's current window.
        int beyondWindow = abs >= holder.video.player.getCurrentPosition() - holder.video.loadControl.getBackBufferUs() / 1000L
                && abs <= holder.video.player.getBufferedPosition() ? 0 : 1;
        holder.video.player.seekTo(abs);
        // The callback message is posted only after the seek, and only when a timeline is pending
        // and the target lay outside the window.
        if (span != null && beyondWindow != 0) {
            ExoPlayer controller = holder.video.player;
            ActivityCallback callback = new ActivityCallback(span, (byte) 25);
            controller.createMessage(callback).send();
        }
        holder.video.prepareIfIdle();
        holder.video.scheduleProgress();
    }
}
