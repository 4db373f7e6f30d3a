/*
 * A static DASH manifest of the given length in ms (C.TIME_UNSET when unknown), one media3 Period
 * per ParsedTracks.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.Period;

import java.util.ArrayList;
import java.util.List;

public final class StreamManifest extends DashManifest {
    public StreamManifest(long durationMs, List<ParsedTracks> periods) {
        super(C.TIME_UNSET, durationMs, C.TIME_UNSET, false, C.TIME_UNSET, C.TIME_UNSET, C.TIME_UNSET, C.TIME_UNSET,
                null, null, null, null, toPeriods(periods));
    }

    public static List<Period> toPeriods(List<ParsedTracks> periods) {
        List<Period> result = new ArrayList<>();
        for (ParsedTracks tracks : periods) {
            result.add(new Period(null, 0L, tracks.adaptationSets, tracks.eventStreams));
        }
        return result;
    }
}
