// Stand-in for the vendored library value NativeVideo.DEFAULT_MARKER is built from: constructor only (never read).
package unnamed;

public final class Marker {
    public final int value;

    public Marker(int value) {
        this.value = value;
    }
}
