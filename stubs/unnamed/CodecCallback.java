// Stand-in for the vendored codec callback taken by CodecAdapter (no implementer; dead path).
package unnamed;

public interface CodecCallback {
}
