// Stand-in for the vendored cues-with-timing value of the WebVTT path: called members only (dead path).
package unnamed;

import java.util.List;

public class CueGroup {
    public final long startTimeUs;
    public final long durationUs;
    public final List cues;

    public CueGroup(long startTimeUs, long durationUs, List cues) {
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
        this.cues = cues;
    }
}
