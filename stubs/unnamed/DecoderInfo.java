// Stand-in for the vendored codec info named by DecoderException: called members only (dead path).
package unnamed;

public class DecoderInfo {
    public String name;
}
