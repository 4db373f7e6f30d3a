// Stand-in for Okio's BufferedSource under TaggedSizedSource's field type: type only (dead path).
package unnamed;

public interface BufferedByteSource extends ByteSource {
}
