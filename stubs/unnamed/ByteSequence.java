// Stand-in for Okio's ByteString as the vendored Base642 builds it: called members only (dead path).
package unnamed;

import java.nio.charset.StandardCharsets;

public final class ByteSequence {
    public final byte[] bytes;

    public ByteSequence(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteSequence encodeUtf8(String text) {
        return new ByteSequence(text.getBytes(StandardCharsets.UTF_8));
    }
}
