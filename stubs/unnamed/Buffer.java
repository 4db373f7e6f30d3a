// Stand-in for Okio's Buffer as the vendored RealBufferedSink uses it: called members only, nothing is stored (dead path).
package unnamed;

import java.nio.ByteBuffer;

import okio.Segment;

public final class Buffer {
    public long size;
    public Segment head;

    public void write(long byteCount, Buffer source) {
    }

    public void w(int b) {
    }

    public void z(int i) {
    }

    public int write(ByteBuffer source) {
        return 0;
    }

    public void writeUtf8(String text) {
    }
}
