// Stand-in for the delegate extractor of TypedHolder kind 12: same members as Extractor (dead path).
package unnamed;

public interface Track extends Extractor {
}
