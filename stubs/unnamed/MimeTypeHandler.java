// Stand-in for the vendored single-image extractor (JPEG/PNG, TypedHolder kinds 12/22): called members only (dead path).
package unnamed;

import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;

import java.io.IOException;

public class MimeTypeHandler implements Track {
    public final String mimeType;

    public MimeTypeHandler(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public void init(ExtractorOutput output) {
    }

    @Override
    public int read(ExtractorInput input) throws IOException {
        return -1;
    }

    @Override
    public void seek(long position) {
    }

    @Override
    public void flush() {
    }
}
