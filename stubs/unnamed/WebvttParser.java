// Stand-in for the vendored WebVTT cue parser helpers: called members only (dead path).
package unnamed;

import java.util.List;
import java.util.regex.Pattern;

public final class WebvttParser {
    public static Pattern cuePattern = Pattern.compile("^(\\S+)\\s+-->\\s+(\\S+)(.*)?$");

    public static void parseCueSettings(String settings, CueParser parser) {
    }

    public static CharSequence parseCueText(String id, String text, List styles) {
        return text;
    }
}
