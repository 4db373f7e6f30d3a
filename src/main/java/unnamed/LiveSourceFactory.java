/*
 * Makes the data sources of a live stream: each one reads numbered segments with the page's user
 * agent, on the shared FrameTimeline, through the live SABR session when there is one.
 */
package unnamed;

import androidx.media3.datasource.DataSource;

import io.yash.meetube.tv.NativeVideo;

public final class LiveSourceFactory implements DataSource.Factory {
    public final NativeVideo video;
    public final FrameTimeline timeline;
    public final LiveStreamSession session;

    public LiveSourceFactory(NativeVideo video, FrameTimeline timeline, LiveStreamSession session) {
        this.video = video;
        this.timeline = timeline;
        this.session = session;
    }

    @Override
    public final DataSource createDataSource() {
        return new LiveDataSource(video.userAgent, timeline, video, session);
    }
}
