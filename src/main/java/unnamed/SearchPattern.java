/*
 * Wraps either a Node (type 0) or a compiled regex (type 1) and can match the regex starting from
 * a given offset.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Holds either a node or a compiled regular expression, selected by type.
public final class SearchPattern implements Serializable {
    public final byte type;
    public Object pattern;

    public SearchPattern() {
        type = 0;
    }

    /**
     * A match must start exactly at headerLen but need not reach the end. Transparent bounds let
     * lookarounds see text before the region, and ^ or $ do not match at the region edges. Returns
     * null when nothing matches. Only type 1 works here, since pattern is cast to Pattern.
     */
    public MatcherHolder matchAt(CharSequence request, int headerLen) {
        Matcher m = ((Pattern) pattern).matcher(request)
                .useAnchoringBounds(false).useTransparentBounds(true)
                .region(headerLen, request.length());
        return m.lookingAt() ? new MatcherHolder(m, request) : null;
    }

    @Override
    public final String toString() {
        switch (type) {
            case 0: {
                return String.valueOf((Node) pattern);
            }
            default: {
                return ((Pattern) pattern).toString();
            }
        }
    }

    public SearchPattern(String pattern) {
        this.type = (byte) 1;
        Pattern compiled = Pattern.compile(pattern);
        compiled.getClass();
        this.pattern = compiled;
    }

    /** Decodes one whole WebVTT-in-MP4 sample through parser and wraps the cue groups it hands out. */
    public static SubtitleResult parse(TypedHolder parser, byte[] data, int length) {
        ArrayList groups = new ArrayList();
        parser.parseWebvtt(data, 0, length, new Cue(), groups::add);
        return new SubtitleResult(groups);
    }
}
