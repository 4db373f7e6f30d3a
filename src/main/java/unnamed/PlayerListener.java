/*
 * The player's events as the page sees them: state, playing and loading changes send a report,
 * the video size fits the surface to the video's aspect, the first rendered frame is logged as the
 * "picture" step, the audio session id goes to the audio effects, and a player error is reported
 * once as err (the error code name) and text; a SABR failure is reported by its own code and
 * message.
 */
package unnamed;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import io.yash.meetube.tv.NativeVideo;

public final class PlayerListener implements Player.Listener {
    public final NativeVideo video;

    public PlayerListener(NativeVideo video) {
        this.video = video;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        video.scheduleProgress();
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        video.scheduleProgress();
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        video.scheduleProgress();
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (videoSize.width == 0 || videoSize.height == 0) {
            return;
        }
        video.aspectWidth = Math.round(videoSize.width * videoSize.pixelWidthHeightRatio);
        video.aspectHeight = videoSize.height;
        video.layoutSurface();
        video.scheduleProgress();
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        video.playbackOptions.update(audioSessionId);
    }

    @Override
    public void onRenderedFirstFrame() {
        video.logStep("picture");
        video.scheduleProgress();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        SabrException sabr = (SabrException) StreamUrls.findCause(error, SabrException.class);
        video.errorCode = sabr != null ? sabr.code : error.getErrorCodeName();
        video.errorText = sabr != null ? sabr.getMessage()
                : error.getCause() != null ? error.getCause().toString() : error.getMessage();
        video.scheduleProgress();
    }
}
