/*
 * Weakly refers to an Exchange while holding its tag strongly, so the tag stays reachable after
 * the referent is cleared.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class WeakTaggedReference extends WeakReference {

    public final Object tag;

    public WeakTaggedReference(Exchange referent, Object tag) {
        super(referent);
        this.tag = tag;
    }
}
