// Stand-in for the vendored media3 SimpleMetadataDecoder that the SCTE-35 decoder extends: called members only (dead path).
package unnamed;

import java.nio.ByteBuffer;

public abstract class BoxParser {

    public abstract Block parseBox(Header header, ByteBuffer data);
}
