/*
 * An answer as SabrDataSource sees it: the media header prepareSegment found for the wanted
 * segment, waiting to be taken.
 */
package unnamed;

public abstract class SegmentFeed {
    public SegmentHeader segmentHeader;
}
