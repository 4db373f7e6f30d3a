// Stand-in for the vendored Matroska varint reader: called members only (dead path).
package unnamed;

import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

public class EbmlReader {
    public int length;

    public long readUnsignedVarint(ExtractorInput input, boolean allowEndOfInput, boolean removeLengthMask, int maximumAllowedLength) throws IOException {
        return 0L;
    }
}
