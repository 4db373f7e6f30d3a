// Stand-in for the element type the vendored IndexedReader wraps: type only (dead path).
package unnamed;

public interface GroupSource {
}
