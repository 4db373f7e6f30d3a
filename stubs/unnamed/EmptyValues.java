// Stand-in for OkHttp's shared empty-list constant, read by the vendored RouteSelector (dead path).
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyValues {
    public static final List LIST = Collections.emptyList();
}
