// Stand-in for Kotlin's regex match result as the vendored SearchPattern and MatchResultList use it: called members only (dead path).
package unnamed;

import java.util.regex.Matcher;

public final class MatcherHolder {
    public final Matcher value;
    public final CharSequence input;

    public MatcherHolder(Matcher matcher, CharSequence input) {
        this.value = matcher;
        this.input = input;
    }
}
