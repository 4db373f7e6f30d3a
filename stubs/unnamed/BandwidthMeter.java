// Stand-in for the vendored engine's media period id (the selector's and event forwarders' argument): called members only (dead path).
package unnamed;

public class BandwidthMeter {
}
