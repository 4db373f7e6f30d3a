// Stand-in for the return type of TypedHolder.unsupported, which only throws: called members only (dead path).
package unnamed;

public final class SampleInfo {
}
