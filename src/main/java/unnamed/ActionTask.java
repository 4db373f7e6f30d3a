/*
 * The bridge calls without arguments. 0 (hello): hands the page the key its load, licensed and
 * renew calls must carry, then builds the player at video.playerStartTime (an uptime instant set at
 * start-up). 1 (free): stops playback and releases the DRM keys on a worker thread; the player
 * itself stays for the next load. 3 (over): marks the live stream as over, so no segments follow
 * the last one.
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

import org.json.JSONObject;

public final class ActionTask implements Runnable {
    public final NativeVideoBridge bridge;
    public final byte kind;

    public ActionTask(NativeVideoBridge bridge, byte kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NativeVideo video = bridge.video;
        switch (kind) {
            case 0:
                video.webView.evaluateJavascript("window.MeeTubeNative&&MeeTubeNative.hello&&MeeTubeNative.hello("
                        + JSONObject.quote(video.sessionId) + ")", null);
                video.mainHandler.postAtTime(new PlayerTask(video, (byte) 2), video.playerStartTime);
                return;
            case 1:
                video.stopPlayback();
                new Thread(new PlayerTask(video, (byte) 1), "meetube-keys-release").start();
                return;
            default:
                FrameTimeline timeline = video.liveTimeline;
                if (timeline != null) {
                    timeline.markUpdated(true);
                }
                video.scheduleProgress();
        }
    }
}
