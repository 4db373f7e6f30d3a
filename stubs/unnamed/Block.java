// Stand-in for the vendored media3 Metadata a decoder returns: called members only (dead path).
package unnamed;

public final class Block {
    public final Part[] entries;

    public Block(Part[] entries) {
        this.entries = entries;
    }
}
