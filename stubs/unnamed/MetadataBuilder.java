// Stand-in for the vendored media3 MediaMetadata.Builder: type only (dead path).
package unnamed;

public final class MetadataBuilder {
}
