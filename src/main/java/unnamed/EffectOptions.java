/*
 * The audio effect choices of the page: PRESETS are the equalizer presets effects(boost, preset)
 * picks by index 0..2 (0 is no equalizer), looked up by name among the device's presets, and
 * cachedPresets the device's preset names as a JSON array, built once by
 * NativeVideoBridge.presets().
 */
package unnamed;

public final class EffectOptions {
    public static final String[] PRESETS = {null, "Normal", "Rock"};
    public static String cachedPresets;
}
