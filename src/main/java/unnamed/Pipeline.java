/*
 * One small object in two roles, picked by kind. 14: the HTTP request properties of a data source
 * (media3's HttpDataSource.RequestProperties role), whose snapshot is a copy, plus an attachment its
 * owner may set. 20: a sequence that maps each element of source through function, read through
 * IteratorWrapper.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public class Pipeline {
    public final byte kind;
    public final Object source;
    public final Function1 function;
    public Object attachment;
    private final HashMap<String, String> properties = new HashMap<>();

    public Pipeline(byte kind) {
        this(null, null, kind);
    }

    public Pipeline(Object source, Function1 function, byte kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    public final synchronized Map<String, String> snapshot() {
        return Collections.unmodifiableMap(new HashMap<>(properties));
    }
}
