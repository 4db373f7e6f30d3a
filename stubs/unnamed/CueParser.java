// Stand-in for the vendored WebVTT cue-settings builder: called members only (dead path).
package unnamed;

public class CueParser {
    public CharSequence text;

    public CueBuilder build() {
        CueBuilder builder = new CueBuilder();
        builder.text = text;
        return builder;
    }
}
