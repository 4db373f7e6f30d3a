// Stand-in for the vendored seek-point list a seekable source starts from: type only (dead path).
package unnamed;

public final class Cursor {
}
