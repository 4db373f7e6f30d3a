// Stand-in for the engine's media-load data passed through the media-source event plumbing: type only (dead path).
package unnamed;

public class Filter {
}
