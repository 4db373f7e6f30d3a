// Stand-in for the vendored subtitle parser's output options (the "all cues" argument of parseWebvtt): dead path.
package unnamed;

public class Cue {
}
