/*
 * The app's load control over media3's DefaultLoadControl. It loads only while active (set when
 * the player is prepared, cleared by NativeVideo.stopPlayback), no further ahead than
 * bufferDurationUs when a stream sets it (live and SABR streams), and not past holdPositionUs, the
 * media time the page holds loading at (0: no hold; every load clears it). It remembers the last
 * playback position the engine reported, which bounds the back buffer the page and the SABR
 * session are told about, and whether playback had to rebuffer.
 */
package unnamed;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

public final class BufferPolicy extends DefaultLoadControl {
    public final long backBufferUs;
    public volatile boolean active;
    public volatile boolean stalled;
    public volatile int totalBitrate;
    public volatile long holdPositionUs;
    public volatile long bufferDurationUs;
    private volatile long positionUs;

    public BufferPolicy(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
            int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, int backBufferDurationMs,
            boolean retainBackBufferFromKeyframe) {
        super(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs,
                targetBufferBytes, false, backBufferDurationMs, retainBackBufferFromKeyframe);
        backBufferUs = backBufferDurationMs * 1000L;
    }

    /** The media kept behind the playback position: the configured back buffer, or less early on. */
    public final long getBackBufferUs() {
        return Math.max(0L, Math.min(backBufferUs, positionUs));
    }

    @Override
    public void onPrepared(PlayerId playerId) {
        super.onPrepared(playerId);
        active = true;
    }

    @Override
    public boolean shouldContinueLoading(Parameters parameters) {
        positionUs = parameters.playbackPositionUs;
        long limitUs = bufferDurationUs;
        long holdUs = holdPositionUs;
        if (!active || (limitUs > 0 && parameters.bufferedDurationUs >= limitUs)
                || (holdUs > 0 && parameters.playbackPositionUs + parameters.bufferedDurationUs >= holdUs)) {
            return false;
        }
        return super.shouldContinueLoading(parameters);
    }

    @Override
    public boolean shouldStartPlayback(Parameters parameters) {
        if (parameters.rebuffering) {
            stalled = true;
        }
        return super.shouldStartPlayback(parameters);
    }
}
