// Stand-in for the vendored API 29 audio-attributes helper: called members only (dead path).
package unnamed;

import android.media.AudioAttributes;

public final class Api29Helper {
    public static void apply(AudioAttributes.Builder builder) {
    }
}
