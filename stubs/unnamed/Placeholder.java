// Stand-in for the vendored cue group that R8 left in NativeVideo.stopPlayback after inlining Player.stop: called members only (value unused).
package unnamed;

public final class Placeholder {
    public static final Object DEFAULT = new Object();
    public final SharedHolder cues;

    public Placeholder(SharedHolder cues) {
        this.cues = cues;
    }
}
