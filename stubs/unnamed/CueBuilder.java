// Stand-in for the vendored cue builder of the WebVTT path: called members only (dead path).
package unnamed;

public class CueBuilder {
    public CharSequence text;
    public Object alignment;

    public CueEntry build() {
        return new CueEntry();
    }
}
