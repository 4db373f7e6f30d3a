/*
 * A single-file track: init bytes from the range's source, then the index (sidx or Cues) at
 * value1 for value2 bytes, which gives media3 the segment offsets.
 */
package unnamed;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.exoplayer.dash.manifest.BaseUrl;
import androidx.media3.exoplayer.dash.manifest.Representation;
import androidx.media3.exoplayer.dash.manifest.SegmentBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SegmentSource extends Representation.SingleSegmentRepresentation implements TrackSource {
    public SegmentSource(Format format, List<SourceUri> uris, WindowedTimeRange range) {
        super(0L, format, toBaseUrls(uris),
                new SegmentBase.SingleSegmentBase(range.source.toRangedUri(), 1L, 0L, range.value1, range.value2),
                Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), null, C.LENGTH_UNSET);
    }

    public static List<BaseUrl> toBaseUrls(List<SourceUri> uris) {
        List<BaseUrl> result = new ArrayList<>();
        for (SourceUri uri : uris) {
            result.add(uri.baseUrl);
        }
        return result;
    }
}
