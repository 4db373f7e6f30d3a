// Stand-in for Kotlin's AbstractCollection, extended by the vendored MatchResultList (dead path).
package unnamed;

import java.util.AbstractCollection;

public abstract class AbstractSequence extends AbstractCollection {
}
