/*
 * Presents the entries of an ImmutableMap as a read-only collection of fixed size, backed by the
 * given entries array.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;

import java.util.Iterator;
import java.util.Map;

public final class ImmutableMapEntrySet extends ImmutableCollection {
    
    public final transient ImmutableMap map;
    public final transient Object[] entries;
    public final transient int entryCount;
    
    public ImmutableMapEntrySet(ImmutableMap map, Object[] entries, int entryCount) {
        this.map = map;
        this.entries = entries;
        this.entryCount = entryCount;
    }
    
    @Override
    public final int copyInto(int offset, Object[] target) {
        return this.asList().copyInto(offset, target);
    }
    
    @Override
    public final boolean contains(Object object) {
        if(object instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry)object;
            Object key = entry.getKey();
            Object value = entry.getValue();
            // Membership is judged by looking the key up in the map and comparing values, so an
            // entry whose value is null is never reported as contained.
            if(value != null && value.equals(this.map.get(key))) {
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public final boolean isPartialView() {
        return true;
    }
    
    @Override
    public final Iterator iterator() {
        return unmodifiableIterator();
    }
    
    @Override
    public final ImmutableList createAsList() {
        return new ImmutableMapEntryList(this);
    }
    
    @Override
    public final int size() {
        // The size comes from entryCount, not from the length of the entries array.
        return this.entryCount;
    }
    
}
