/*
 * A byte range of a stream that can be turned into media3's RangedUri.
 */
package unnamed;

import androidx.media3.exoplayer.dash.manifest.RangedUri;

public interface RangeSource {
    RangedUri toRangedUri();
}
