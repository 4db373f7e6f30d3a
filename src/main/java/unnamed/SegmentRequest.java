/*
 * One live segment (or head) request of a LiveDataSource through its LiveStreamSession. The
 * releaser cancels it from another thread: the flag stops the session before it sends, a session
 * waiting between asks is woken, and the running HTTP call is cancelled.
 */
package unnamed;

import androidx.media3.datasource.DataSpec;

public final class SegmentRequest {
    public final DataSpec dataSpec;
    public volatile boolean canceled;
    public volatile Call call;

    public SegmentRequest(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
    }

    public final void cancel() {
        canceled = true;
        synchronized (this) {
            notifyAll();
        }
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }
}
