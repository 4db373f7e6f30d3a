// Stand-in for the engine's load-event info passed through the media-source event plumbing: type only (dead path).
package unnamed;

public class Document {
}
