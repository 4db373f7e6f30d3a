// Stand-in for Kotlin's mapping-sequence iterator, returned by the vendored MatchResultList (dead path).
package unnamed;

import java.util.Iterator;

public final class IteratorWrapper implements Iterator {
    public final Pipeline pipeline;
    public final Iterator source;

    public IteratorWrapper(Pipeline pipeline) {
        this.pipeline = pipeline;
        this.source = ((Iterable) pipeline.source).iterator();
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    @Override
    public Object next() {
        return pipeline.function.invoke(source.next());
    }
}
