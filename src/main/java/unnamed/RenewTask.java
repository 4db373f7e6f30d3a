/*
 * A fresh URL from the page after a stream's URL went stale (HTTP 403, reported as stale:1): rid
 * is the track's itag (unlike its list index, one format's alone), or any itag no track has for
 * the SABR session's URL. Calls for another session are ignored. A player that gave up while the
 * URL was stale is prepared again.
 */
package unnamed;

import io.yash.meetube.tv.NativeVideo;

import java.util.List;

public final class RenewTask implements Runnable {
    public final NativeVideoBridge bridge;
    public final String task;
    public final int rid;
    public final String session;
    public final int hour;
    public final String url;

    public RenewTask(NativeVideoBridge bridge, String task, int rid, String session, int hour, String url) {
        this.bridge = bridge;
        this.task = task;
        this.rid = rid;
        this.session = session;
        this.hour = hour;
        this.url = url;
    }

    @Override
    public final void run() {
        NativeVideo video = bridge.video;
        if (!video.sessionId.equals(session)) {
            return;
        }
        boolean found = false;
        for (List tracks : new List[] {video.videoTracks, video.audioTracks}) {
            for (StreamRepresentation track : (List<StreamRepresentation>) tracks) {
                if (track.itag == rid) {
                    track.url = url;
                    found = true;
                }
            }
        }
        VideoSession worker = video.sabrSession;
        if (!found && worker != null) {
            worker.url = url;
        }
        video.logStep("renewed " + rid);
        video.prepareIfIdle();
        video.scheduleProgress();
    }
}
