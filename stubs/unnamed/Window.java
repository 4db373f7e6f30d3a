// Stand-in for the vendored media3 Timeline.Window: called members only (dead path).
package unnamed;

public final class Window {
    /** The uid a timeline with one window leaves in uid; compared by identity. */
    public static final Object DEFAULT_UID = new Object();
    public Object uid;
    /** First and last period index of the window. */
    public int startIndex;
    public int endIndex;
    public Payload payload;
}
