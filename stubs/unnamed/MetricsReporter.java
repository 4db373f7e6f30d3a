// Stand-in for the engine's android.media.metrics reporter (media3 MediaMetricsListener): called members only (dead path).
package unnamed;

import android.media.metrics.PlaybackSession;

public class MetricsReporter {
    public PlaybackSession playbackSession;
}
