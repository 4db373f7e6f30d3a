/*
 * The bridge calls with one number. 0 (speed): the playback speed. 1 (volume): the player volume,
 * 0..1. 2 (hold): seconds of media the player may load up to (0 lifts the hold); every load lifts
 * it too.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.PlaybackParameters;

import io.yash.meetube.tv.NativeVideo;

public final class DoubleTask implements Runnable {
    public final NativeVideoBridge bridge;
    public final double value;
    public final byte kind;

    public DoubleTask(NativeVideoBridge bridge, double value, byte kind) {
        this.bridge = bridge;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NativeVideo video = bridge.video;
        switch (kind) {
            case 0:
                video.player.setPlaybackParameters(new PlaybackParameters((float) value));
                break;
            case 1:
                video.player.setVolume((float) value);
                break;
            default:
                video.loadControl.holdPositionUs = Math.max(0L, Math.round(value * C.MICROS_PER_SECOND));
        }
        video.scheduleProgress();
    }
}
