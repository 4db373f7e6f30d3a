// Stand-in for Okio's BufferedSource as the vendored TaggedSizedSource returns it: type only (dead path).
package unnamed;

public interface ByteSource {
}
