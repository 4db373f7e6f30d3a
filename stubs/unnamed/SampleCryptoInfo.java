// Stand-in for the vendored sample encryption info taken by CodecAdapter (no implementer; dead path).
package unnamed;

public class SampleCryptoInfo {
}
