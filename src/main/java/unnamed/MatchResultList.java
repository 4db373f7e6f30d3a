/*
 * Presents a regex match as a read-only list of groups, sized from the matcher and built element
 * by element through group. Iteration maps the indices 0 through size-1 back into this list via a
 * callback.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Objects;
import java.util.regex.Matcher;

/**
 * The collection of groups matched by a regular expression: the whole match at index zero followed
 * by one entry per capturing group.
 */
public final class MatchResultList extends AbstractCollection {
    public final MatcherHolder matcher;

    public MatchResultList(MatcherHolder matcher) {
        this.matcher = matcher;
    }

    @Override
    public int size() {
        // Matcher's groupCount excludes group 0, so a pattern with two capturing groups gives size
        // 3.
        return matcher.value.groupCount() + 1;
    }

    /** Returns the group at index {@code group}, or null when its range starts below zero. */
    public MatchGroup group(int group) {
        Matcher matcher = this.matcher.value;
        Range range = Ranges.until(matcher.start(group), matcher.end(group));
        // Matcher reports -1 as the start of a group that took no part in the match, so such a
        // group yields null.
        return range.first >= 0 ? new MatchGroup(Objects.requireNonNull(matcher.group(group)), range) : null;
    }

    @Override
    public boolean contains(Object o) {
        // Non-null non-MatchGroups are absent without a search; null is found when a group took no part.
        return (o == null ? false : !(o instanceof MatchGroup)) ? false : super.contains((MatchGroup) o);
    }

    @Override
    public boolean isEmpty() {
        // Group 0 always exists, so the list is never empty.
        return false;
    }

    @Override
    public Iterator iterator() {
        Range indices = new Range(0, size() - 1, 1);
        TypedHolder indexSequence = new TypedHolder(indices, (byte) 6);
        ActivityCallback groupLookup = new ActivityCallback(this, (byte) 21);
        Pipeline pipeline = new Pipeline(indexSequence, groupLookup, (byte) 20);
        return new IteratorWrapper(pipeline);
    }
}
