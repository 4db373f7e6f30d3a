// Stand-in for the vendored API 32 audio-attributes helper: called members only (dead path).
package unnamed;

import android.media.AudioAttributes;

public final class Api32Helper {
    public static void prepare(AudioAttributes.Builder builder) {
    }

    public static void finish(AudioAttributes.Builder builder) {
    }
}
