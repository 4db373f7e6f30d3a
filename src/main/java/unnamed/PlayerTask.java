/*
 * Executes one action against a shared NativeVideo object, picked by a byte code: 0 builds a
 * progress report and reschedules itself, 1 releases the DRM, 2 calls initPlayer, and
 * any other code calls stopPlayback. The report path reads player position, buffering and frame
 * counts, pushes playback state to the SABR session, drains one-shot fields on the video object
 * and hands a script call to the WebView. It then decides whether to post the video's progress
 * updater again.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderCounters;

import io.yash.meetube.tv.NativeVideo;

import org.json.JSONObject;

// Runs one NativeVideo action chosen by the action code: progress report, release, init or stop.
public final class PlayerTask implements Runnable {
    public final byte action;
    public final NativeVideo video;

    public PlayerTask(NativeVideo video, byte action) {
        this.action = action;
        this.video = video;
    }

    /**
     * Holds the video's lock while releasing and nulling mediaDrm, so a repeated release
     * finds null and does nothing.
     */
    private final void releaseDrm() {
        synchronized (video.lock) {
            if (video.mediaDrm != null) {
                video.mediaDrm.release();
                video.mediaDrm = null;
            }
        }
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                long duration = video.player.getDuration();
                // While the manifest is awaited, the position comes from manifestTime rather than
                // from the player.
                long position = video.awaitingManifest ? video.manifestTime : video.player.getCurrentPosition();
                VideoSession sabrSession = video.sabrSession;
                if (sabrSession != null) {
                    // The rate stays 0 unless the player is playing, so a paused player reports
                    // a standstill to the SABR session.
                    float speed = 0.0f;
                    if (video.player.isPlaying()) {
                        speed = video.player.getPlaybackParameters().speed;
                    }
                    sabrSession.setPlaybackState(position, speed, video.loadControl.getBackBufferUs());
                }
                FrameTimeline timeline = video.liveTimeline;
                long stallTime = timeline != null ? timeline.getEstimatedStallTime() : -1L;
                // The stall estimate is divided by 1000 so it can be compared with position; -1
                // means there is no live timeline or the estimate is negative.
                long stallMs = stallTime >= 0L ? stallTime / 1000L : -1L;
                // Playback has reached the point where the stream is expected to stall.
                boolean atBoundary = stallMs >= 0L && position >= stallMs && video.player.getPlaybackState() == Player.STATE_READY;
                // The heldAtStall flag latches: the first report at the boundary stops playback through
                // setPlayWhenReady(false), and later reports skip this step.
                if (atBoundary && !video.heldAtStall) {
                    video.heldAtStall = true;
                    video.player.setPlayWhenReady(false);
                }
                long target = video.player.getBufferedPosition();
                FrameTimeline timeline2 = video.liveTimeline;
                if (timeline2 != null) {
                    // The reported buffer is capped by the live timeline's latest time, but
                    // never below position. Example: buffered 30000 and latest 20000000 micros
                    // give 20000; with position 15000, target is min(30000, max(20000, 15000)) =
                    // 20000 and buf reports 20.0.
                    target = Math.min(target, Math.max(timeline2.getLatestTimeMicros() / 1000L, position));
                }
                StringBuilder json = new StringBuilder(256);
                // Builds a call to a take function on a global page object, guarded so nothing
                // runs if that object is missing. The st field reports 2 while the manifest is awaited, 4 at the
                // stall boundary, and otherwise the player's own state.
                json.append("window.MeeTubeNative&&MeeTubeNative.take({g:").append(video.state)
                    .append(",n:").append(video.commandNumber)
                    .append(",st:").append(video.awaitingManifest ? 2 : atBoundary ? 4 : video.player.getPlaybackState())
                    .append(",pw:");
                // pw is 1 once the boundary latch is set. Otherwise, while playWhenReady is set,
                // it is 1 only when playback is not suppressed.
                int playWhenReady;
                if (video.heldAtStall) {
                    playWhenReady = 1;
                } else if (video.player.getPlayWhenReady()) {
                    playWhenReady = video.player.getPlaybackSuppressionReason() == Player.PLAYBACK_SUPPRESSION_REASON_NONE ? 1 : 0;
                } else {
                    playWhenReady = 0;
                }
                json.append(playWhenReady)
                    .append(",pl:").append(video.player.isPlaying() ? 1 : 0)
                    .append(",pos:").append(position / 1000.0)
                    .append(",t:").append(System.currentTimeMillis())
                    .append(",buf:").append(target / 1000.0)
                    .append(",back:").append(video.loadControl.getBackBufferUs() / 1000000.0)
                    .append(",dur:").append(duration != C.TIME_UNSET && video.liveTimeline == null ? duration / 1000.0 : 0.0)
                    .append(",w:").append(video.aspectWidth)
                    .append(",h:").append(video.aspectHeight);
                DecoderCounters stats = video.player.getVideoDecoderCounters();
                if (stats != null) {
                    stats.ensureUpdated();
                    json.append(",dr:").append(stats.droppedBufferCount)
                        .append(",fr:").append(stats.renderedOutputBufferCount + stats.droppedBufferCount + stats.skippedOutputBufferCount);
                } else {
                    json.append(",dr:0,fr:0");
                }
                // Ranges are read and cleared under their own lock, so each collected [start, end]
                // pair is sent once and then dropped.
                synchronized (video.ranges) {
                    if (!video.ranges.isEmpty()) {
                        json.append(",dl:[");
                        for (int i = 0; i < video.ranges.size(); i++) {
                            json.append(i > 0 ? "," : "").append('[').append(((long[]) video.ranges.get(i))[0]).append(',').append(((long[]) video.ranges.get(i))[1]).append(']');
                        }
                        json.append(']');
                        video.ranges.clear();
                    }
                }
                if (video.starts != null) {
                    json.append(",starts:[");
                    for (int i = 0; i < video.starts.length; i++) {
                        // Each start is rounded up to a whole thousand before dividing: 1234567
                        // becomes 1235, then 1.235.
                        json.append(i > 0 ? "," : "").append((video.starts[i] + 999L) / 1000L / 1000.0);
                    }
                    json.append(']');
                    video.starts = null;
                }
                // The error pair, the stale flag and the debug steps below are one-shot: each is
                // sent, then its field is cleared.
                if (video.errorCode != null) {
                    json.append(",err:").append(JSONObject.quote(video.errorCode)).append(",text:").append(JSONObject.quote(video.errorText));
                    video.errorCode = null;
                }
                if (video.urlsStale) {
                    json.append(",stale:1");
                    video.urlsStale = false;
                }
                // decoderSent acts as a sent-once latch for the decoder mime type. The mime type is
                // held back while a debug log exists that lacks the word picture.
                if (video.decoderName != null && !video.decoderSent && (video.debugLog == null || video.debugLog.indexOf("picture") >= 0)) {
                    json.append(",dec:").append(JSONObject.quote(video.decoderName));
                    video.decoderSent = true;
                }
                FrameTimeline timeline3 = video.liveTimeline;
                if (timeline3 != null) {
                    timeline3.appendDebugState(json);
                }
                VideoSession sabrSession2 = video.sabrSession;
                if (sabrSession2 != null) {
                    sabrSession2.appendPending(json);
                }
                LiveStreamSession liveSession = video.liveSession;
                if (liveSession != null) {
                    liveSession.appendDebug(json);
                }
                if (video.debugLog != null && video.debugLog.indexOf("picture") >= 0) {
                    json.append(",steps:").append(JSONObject.quote(video.debugLog.toString()));
                    video.debugLog = null;
                }
                video.webView.evaluateJavascript(json.append("})").toString(), null);
                // Rescheduling stops when the player is neither playing nor loading, or when it is
                // loading and the SABR session reports ready. Otherwise the updater is posted again.
                if (!video.player.isPlaying()) {
                    if (!video.player.isLoading()) {
                        return;
                    }
                    VideoSession sabrSession3 = video.sabrSession;
                    if (sabrSession3 != null && sabrSession3.isReady()) {
                        return;
                    }
                }
                // The delay is 1000 with no stall estimate or at the boundary. Otherwise it is the
                // distance to the boundary clamped to 20..1000; e.g. boundary 5000 and position
                // 4990 give 10, which is raised to 20.
                video.mainHandler.postDelayed(video.progressUpdater, (stallMs < 0 || atBoundary) ? 1000L : Math.max(20L, Math.min(1000L, stallMs - position)));
                return;
            }
            case 1: {
                releaseDrm();
                return;
            }
            case 2: {
                video.initPlayer();
                return;
            }
            default: {
                video.stopPlayback();
                return;
            }
        }
    }
}
