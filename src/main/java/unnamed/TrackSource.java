/*
 * A manifest track: a media3 Representation (SegmentSource for single-file tracks, ChunkSource for
 * numbered segments).
 */
package unnamed;

public interface TrackSource {
}
