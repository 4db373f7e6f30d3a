// Stand-in for the node type the vendored SearchPattern's type 0 holds: type only (dead path).
package unnamed;

public class Node {
}
