// Stand-in for the vendored constant behind TypedHolder kind 27 (Constants.DEFAULT_SPEC, never read).
package unnamed;

public class TaggedValue {
    public final byte kind;

    public TaggedValue(byte kind) {
        this.kind = kind;
    }
}
