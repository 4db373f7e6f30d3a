// Stand-in for the vendored media3 playlist entry (MediaSourceInfoHolder): called members only (dead path).
package unnamed;

public interface TimelineEntry {

    PlaybackClock createTimeline();

    Object getUid();
}
