/*
 * Switches the video ("v") or audio track: kind is "v" or not, index the track's index in the load's
 * list and seconds the media time the switch applies from (negative: at once). The
 * selector is asked to select again, so a track it had not kept becomes playable.
 */
package unnamed;

import androidx.media3.common.C;

import io.yash.meetube.tv.NativeVideo;

import java.util.List;

public final class PickTask implements Runnable {
    public final NativeVideoBridge bridge;
    public final String app;
    public final String kind;
    public final int index;
    public final String unpick;
    public final double seconds;

    public PickTask(NativeVideoBridge bridge, String app, String kind, int index, String unpick, double seconds) {
        this.bridge = bridge;
        this.app = app;
        this.kind = kind;
        this.index = index;
        this.unpick = unpick;
        this.seconds = seconds;
    }

    @Override
    public final void run() {
        NativeVideo video = bridge.video;
        boolean isVideo = "v".equals(kind);
        List tracks = isVideo ? video.videoTracks : video.audioTracks;
        if (index < 0 || index >= tracks.size()) {
            return;
        }
        TrackPreference preference = isVideo ? video.trackSelector.videoPreference : video.trackSelector.audioPreference;
        video.fillRequest(preference, (StreamRepresentation) tracks.get(index), seconds < 0 ? -1L : Math.round(seconds * C.MICROS_PER_SECOND));
        video.trackSelector.reselect();
        video.scheduleProgress();
    }
}
