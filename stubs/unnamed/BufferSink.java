// Stand-in for Okio's BufferedSink as the vendored RealBufferedSink implements it: called members only (dead path).
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface BufferSink extends WritableByteChannel {
    void write(long byteCount, Buffer source);

    Timeout timeout();

    BufferSink writeUtf8(String text);

    void flush();

    BufferSink emitCompleteSegments();
}
