// Stand-in for Okio's Timeout: type only, returned by the vendored RealBufferedSink (dead path).
package unnamed;

public class Timeout {
}
