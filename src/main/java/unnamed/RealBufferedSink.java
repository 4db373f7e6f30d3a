/*
 * Buffers writes in memory and passes them on to a wrapped Sink. Each writer appends to the Buffer
 * and then calls emitCompleteSegments, which forwards everything except a partly filled tail
 * segment. flush and close push the rest. Once closed, every writer and flush goes to
 * Checks.illegalState.
 */
package unnamed;

import java.nio.ByteBuffer;

import okio.Segment;

public final class RealBufferedSink implements BufferSink {
    /**
     * Set only by close; every later write, emit or flush checks it first.
     */
    public boolean closed;
    public final Buffer buffer;
    public final Sink sink;

    public RealBufferedSink(Sink sink) {
        this.buffer = new Buffer();
        if (sink == null) {
            throw new NullPointerException("sink == null");
        }
        this.sink = sink;
    }

    @Override
    public final void write(long byteCount, Buffer source) {
        if (source == null) {
            throw new NullPointerException("source == null");
        } else if (!closed) {
            this.buffer.write(byteCount, source);
            emitCompleteSegments();
        } else {
            Checks.illegalState("closed");
        }
    }

    @Override
    public final void close() {
        if (!closed) {
            Throwable thrown = null;
            try {
                Buffer buffer = this.buffer;
                long size = buffer.size;
                if (size > 0) {
                    this.sink.write(size, buffer);
                }
            } catch (Throwable e) {
                thrown = e;
            }
            try {
                this.sink.close();
            } catch (Throwable e) {
                if (thrown == null) {
                    thrown = e;
                }
            }
            this.closed = true;
            if (thrown != null) {
                throw sneakyThrow(thrown);
            }
        }
    }

    @Override
    public final Timeout timeout() {
        return this.sink.timeout();
    }

    @Override
    public final String toString() {
        return "buffer(" + this.sink + ")";
    }

    /**
     * Like the other writers: append to the buffer, forward full segments, and return this for
     * chaining.
     */
    public final BufferSink h(int i) {
        if (!this.closed) {
            this.buffer.w(i);
            emitCompleteSegments();
            return this;
        }
        Checks.illegalState("closed");
        return null;
    }

    public final BufferSink i(int i) {
        if (!this.closed) {
            this.buffer.z(i);
            emitCompleteSegments();
            return this;
        }
        Checks.illegalState("closed");
        return null;
    }

    @Override
    public final int write(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            throw new NullPointerException("source == null");
        } else if (!this.closed) {
            int written = this.buffer.write(byteBuffer);
            emitCompleteSegments();
            return written;
        } else {
            Checks.illegalState("closed");
            return 0;
        }
    }

    @Override
    public final BufferSink writeUtf8(String s) {
        if (!this.closed) {
            this.buffer.writeUtf8(s);
            emitCompleteSegments();
            return this;
        }
        Checks.illegalState("closed");
        return null;
    }

    @Override
    public final void flush() {
        if (!this.closed) {
            Buffer buffer = this.buffer;
            long size = buffer.size;
            if (size > 0) {
                this.sink.write(size, buffer);
            }
            this.sink.flush();
        } else {
            Checks.illegalState("closed");
        }
    }

    @Override
    public final boolean isOpen() {
        return !this.closed;
    }

    @Override
    public final BufferSink emitCompleteSegments() {
        BufferSink result;
        if (closed) {
            Checks.illegalState("closed");
            result = null;
        } else {
            Buffer buffer = this.buffer;
            long byteCount = buffer.size;
            if (byteCount == 0) {
                byteCount = 0;
            } else {
                Segment head = buffer.head;
                head.getClass();
                Segment tail = head.prev;
                tail.getClass();
                // A writable tail segment that is not yet full is kept back.
                if (tail.limit < Segment.SIZE && tail.owner) {
                    byteCount -= (long) (tail.limit - tail.pos);
                }
            }
            if (byteCount > 0) {
                this.sink.write(byteCount, this.buffer);
            }
            result = this;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
