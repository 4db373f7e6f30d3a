/*
 * Audio effects on the player's audio session: audioSessionId is the id (-1 until the player has
 * one), level the loudness boost in dB (0 is none) and preset the equalizer preset name (null is
 * none). applyBest applies what the device supports and drops the rest.
 */
package unnamed;

import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.util.Log;

public final class PlaybackOptions {
    public volatile int audioSessionId;
    public volatile float level;
    public volatile String preset;
    private Equalizer equalizer;
    private LoudnessEnhancer enhancer;

    public final void update(Integer sessionId) {
        audioSessionId = sessionId;
        applyBest();
    }

    public final synchronized void applyBest() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (enhancer != null) {
            enhancer.release();
            enhancer = null;
        }
        int sessionId = audioSessionId;
        if (sessionId < 0) {
            return;
        }
        String name = preset;
        if (name != null) {
            try {
                Equalizer eq = new Equalizer(0, sessionId);
                for (short i = 0; i < eq.getNumberOfPresets(); i++) {
                    if (name.equalsIgnoreCase(eq.getPresetName(i))) {
                        eq.usePreset(i);
                        eq.setEnabled(true);
                        equalizer = eq;
                        break;
                    }
                }
                if (equalizer == null) {
                    eq.release();
                }
            } catch (RuntimeException | UnsatisfiedLinkError e) {
                Log.w("MeeTube", "equalizer: " + e);
            }
        }
        if (level > 0.0f) {
            try {
                LoudnessEnhancer boost = new LoudnessEnhancer(sessionId);
                boost.setTargetGain(Math.round(level * 100.0f));
                boost.setEnabled(true);
                enhancer = boost;
            } catch (RuntimeException | UnsatisfiedLinkError e) {
                Log.w("MeeTube", "loudness: " + e);
            }
        }
    }
}
