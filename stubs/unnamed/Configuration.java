// Stand-in for the vendored video-sink configuration passed to TypedHolder.onConfigured (dead path).
package unnamed;

public class Configuration {
}
