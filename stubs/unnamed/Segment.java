// Stand-in for the segment URI returned by the vendored single-segment index (TypedHolder.getSegment; dead path).
package unnamed;

public class Segment {
}
