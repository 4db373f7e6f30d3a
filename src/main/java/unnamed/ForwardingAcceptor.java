/*
 * Adapts a stored call to Consumer: each accepted value is cast to Builder and applied with the
 * owner's key, its value cast to Payload, and the fixed target, filter and index.
 */
package unnamed;

import androidx.media3.common.util.Consumer;

public final class ForwardingAcceptor implements Consumer {

    public final Context2 owner;
    public final Document target;

    public final Filter filter;

    public final int index;

    public ForwardingAcceptor(Context2 owner, Document target, Filter filter, int index) {
        this.owner = owner;
        this.target = target;
        this.filter = filter;
        this.index = index;
    }

    @Override
    public void accept(Object value) {
        ((Builder) value).apply(owner.key, (Payload) owner.value, target, filter, index);
    }
}
