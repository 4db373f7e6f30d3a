// Stand-in for two things under one name: Okio's Sink (the vendored RealBufferedSink's target) and the renderer wake-up TypedHolder signals; called members only (dead paths).
package unnamed;

public interface Sink {
    void write(long byteCount, Buffer source);

    void flush();

    void close();

    Timeout timeout();

    default void signal() {
    }
}
