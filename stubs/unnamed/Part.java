// Stand-in for the vendored media3 Metadata.Entry as an element of a Block: called members only (dead path).
package unnamed;

public interface Part {
}
