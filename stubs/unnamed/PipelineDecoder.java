// Stand-in for the vendored decoder built from request properties (TypedHolder kind 10): called members only (dead path).
package unnamed;

public class PipelineDecoder implements Decoder {
    public final Pipeline properties;

    public PipelineDecoder(Pipeline properties) {
        this.properties = properties;
    }
}
