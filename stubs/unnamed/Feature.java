// Stand-in for the vendored provider roles of TypedHolder (shared DRM object, connection-plan loop, sequence): called members only.
package unnamed;

import java.util.Iterator;
import java.util.UUID;

public interface Feature extends Iterable {
    Session getSession(UUID uuid);

    Source nextItem();

    Queue getSource();

    Iterator iterator();
}
