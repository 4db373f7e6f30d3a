// Stand-in for the vendored media3 Metadata.Entry: called members only (dead path).
package unnamed;

import androidx.media3.common.Format;

public interface MetadataEntry {

    Format wrappedFormat();

    void populate(MetadataBuilder builder);

    byte[] wrappedBytes();
}
