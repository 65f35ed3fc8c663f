/*
 * Presents an ordered list of maps as one read-only Map by copying them, in list order, into a
 * single merged HashMap that every lookup reads. add and remove change the list and rebuild the
 * merge, while put, putAll and remove(Object) throw UnsupportedOperationException.
 */
package com.ixleria.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompoundImmutableProperties implements Map {

    protected List properties;
    protected Map mergedMap;

    {
        properties = new ArrayList();
        mergedMap = new HashMap();
    }

    /**
     * Rebuilds from scratch, so a key shadowed by a later layer comes back once that layer is
     * removed: after add({a=1}) and add({a=2}), get("a") is 2, and removing the second layer makes
     * it 1 again; null layers are skipped.
     */
    protected void mergeMap() {
        mergedMap = new HashMap();
        for (int i = 0; i < properties.size(); i++) {
            Map m = (Map) properties.get(i);
            if (m != null) {
                mergedMap.putAll(m);
            }
        }
    }

    public Object get(Object key) {
        return mergedMap.get(key);
    }

    public void add(Map p) {
        properties.add(p);
        mergeMap();
    }

    /**
     * Chosen only when the argument's compile-time type is Map; an argument typed Object selects
     * remove(Object), which throws. Drops the first layer equal to p, then rebuilds.
     */
    public void remove(Map p) {
        properties.remove(p);
        mergeMap();
    }

    public int size() {
        return mergedMap.size();
    }

    public void clear() {
        properties.clear();
        mergedMap = new HashMap();
    }

    public boolean isEmpty() {
        return mergedMap.isEmpty();
    }

    public boolean containsKey(Object key) {
        return mergedMap.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return mergedMap.containsValue(value);
    }

    public Collection values() {
        return mergedMap.values();
    }

    public Set entrySet() {
        return mergedMap.entrySet();
    }

    public Set keySet() {
        return mergedMap.keySet();
    }

    // YOU CANNOT CALL THESE METHODS CAUSE THIS CLASS IS IMMUTABLE
    public Object remove(Object key) {
        throw new UnsupportedOperationException("This class is immutable");
    }

    public Object put(Object key, Object value) {
        throw new UnsupportedOperationException("This class is immutable");
    }

    public void putAll(Map map) {
        throw new UnsupportedOperationException("This class is immutable");
    }
}
