/*
 * Switches the video ("v") or audio track: name is the kind, size the index in the load's track
 * list and ratio the media time in seconds the switch applies from (negative: at once). The
 * selector is asked to select again, so a track it had not kept becomes playable.
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

import java.util.List;

public final class PickTask implements Runnable {
    public final NativeVideoBridge bridge;
    public final String app;
    public final String name;
    public final int size;
    public final String unpick;
    public final double ratio;

    public PickTask(NativeVideoBridge bridge, String app, String name, int size, String unpick, double ratio) {
        this.bridge = bridge;
        this.app = app;
        this.name = name;
        this.size = size;
        this.unpick = unpick;
        this.ratio = ratio;
    }

    @Override
    public final void run() {
        NativeVideo video = bridge.video;
        boolean isVideo = "v".equals(name);
        List tracks = isVideo ? video.videoTracks : video.audioTracks;
        if (size < 0 || size >= tracks.size()) {
            return;
        }
        TrackPreference preference = isVideo ? video.sourceFactory.videoPreference : video.sourceFactory.audioPreference;
        video.fillRequest(preference, (StreamRepresentation) tracks.get(size), ratio < 0 ? -1L : Math.round(ratio * 1000000.0));
        video.sourceFactory.reselect();
        video.scheduleProgress();
    }
}
