// Stand-in for the engine's process-wide AudioManager holder: called members only (dead path).
package unnamed;

import android.media.AudioManager;

public class AudioManagerHolder {
    public static AudioManager audioManager;
}
