// Stand-in for the vendored decoder type made by TypedHolder.createDecoder (dead path).
package unnamed;

public interface Decoder {
}
