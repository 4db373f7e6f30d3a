// Stand-in for the configuration passed to SeekMapHandler's constructor: type only (dead path).
package unnamed;

public class ConnectionSpec {
}
