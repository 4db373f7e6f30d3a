/*
 * The player's analytics the page is told about: the video decoder's name (sent once as dec) and,
 * for loads not made by a SABR session (which reports its own), each finished load's bytes and
 * milliseconds as a download sample (dl).
 */
package unnamed;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import io.yash.meetube.tv.NativeVideo;

public final class StatsListener implements AnalyticsListener {
    public final NativeVideo video;

    public StatsListener(NativeVideo video) {
        this.video = video;
    }

    @Override
    public void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs,
            long initializationDurationMs) {
        video.decoderName = decoderName;
        video.scheduleProgress();
    }

    @Override
    public void onLoadCompleted(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        if (video.sabrSession == null && loadEventInfo.bytesLoaded > 0) {
            video.addRange(loadEventInfo.bytesLoaded, loadEventInfo.loadDurationMs);
        }
    }
}
