// Stand-in for the vendored subtitle cue of the WebVTT path (dead path).
package unnamed;

public class CueEntry {
}
