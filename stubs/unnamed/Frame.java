// Stand-in for the vendored media3 Id3Frame: called members only (dead path).
package unnamed;

public abstract class Frame {
    public final String id;

    public Frame(String id) {
        this.id = id;
    }
}
