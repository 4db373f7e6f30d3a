// Stand-in for the vendored decoder-factory contract (TypedHolder kind 10): called members only (dead path).
package unnamed;

public interface Sampler {
    Decoder createDecoder();
}
