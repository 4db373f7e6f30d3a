// Stand-in for the vendored image extractors' contract (JPEG/PNG, TypedHolder kinds 12/22): called members only (dead path).
package unnamed;

import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;

import java.io.IOException;

public interface Extractor {
    void init(ExtractorOutput output);

    int read(ExtractorInput input) throws IOException;

    void seek(long position);

    void flush();
}
