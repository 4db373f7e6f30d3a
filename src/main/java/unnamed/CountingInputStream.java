/*
 * Wraps an input stream and adds each byte actually read to a shared AtomicLong, so several
 * streams or threads can feed one total. Only positive reads count; end of stream and zero-length
 * reads add nothing.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

public final class CountingInputStream extends FilterInputStream {
    public final AtomicLong byteCount;

    public CountingInputStream(InputStream delegate, AtomicLong byteCount) {
        super(delegate);
        this.byteCount = byteCount;
    }

    @Override public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) byteCount.addAndGet(n);
        return n;
    }

    @Override public int read() throws IOException {
        int b = super.read();
        if (b >= 0) byteCount.incrementAndGet();
        return b;
    }
}
