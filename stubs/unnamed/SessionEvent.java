// Stand-in for the vendored DRM session event dispatched by CodecHandler type 1 (dead path).
package unnamed;

public class SessionEvent {
    public final byte kind;

    public SessionEvent(byte kind) {
        this.kind = kind;
    }
}
