/*
 * Timeline wrapper with two modes fixed by the constructor used. Mode 0, from the one-argument
 * constructor, returns the source's periods marked as placeholders, and on each call refills a
 * private scratch Window for that period's window. Mode 1 stores the given Payload and attaches it
 * to every window it returns. Each mode leaves the other method to the base class.
 */
package unnamed;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Timeline.Period;

public final class SeekableTimeline extends TimelineBase {
    public final byte mode;
    public final Object payload;

    public SeekableTimeline(SourceTimeline timeline) {
        super(timeline);
        mode = 0;
        payload = new Window();
    }

    @Override
    public Period getPeriod(int index, Period reuse, boolean setIds) {
        switch (mode) {
            case 0:
                SourceTimeline timeline = this.timeline;
                reuse = timeline.getPeriod(index, reuse, setIds);
                Window window = (Window) payload;
                long defaultPositionUs = 0L;
                // The call fills the scratch Window as a side effect; the returned reference is
                // ignored, and the same Window is reused on every call.
                Window unused = timeline.getWindow(reuse.windowIndex, window, defaultPositionUs);
                reuse.isPlaceholder = true;
                return reuse;
            default:
                return super.getPeriod(index, reuse, setIds);
        }
    }

    @Override
    public Window getWindow(int index, Window reuse, long positionUs) {
        switch (mode) {
            case 1:
                super.getWindow(index, reuse, positionUs);
                reuse.payload = (Payload) payload;
                MediaItem mi = reuse.payload.mediaItem;
                return reuse;
            default:
                return super.getWindow(index, reuse, positionUs);
        }
    }

    public SeekableTimeline(SourceTimeline timeline, Payload payload) {
        super(timeline);
        mode = 1;
        this.payload = payload;
    }
}
