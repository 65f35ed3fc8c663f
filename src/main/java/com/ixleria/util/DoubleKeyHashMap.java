/*
 * Stores values under a primary key and a subkey by keeping, as this HashMap's value for each
 * primary key, a nested HashMap from subkey to value; all three methods cast that value to Map.
 */
package com.ixleria.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides double the fun of HashMap
 * by implementing several methods that take an
 * additional primary key argument.
 */
public class DoubleKeyHashMap extends HashMap {

    public Object put(Object key, Object subkey, Object value) {
        Map subMap = (Map) get(key);
        if (subMap == null) {
            subMap = new HashMap();
        }
        put(key, subMap);
        return subMap.put(subkey, value);
    }

    public Object get(Object key, Object subkey) {
        Map subMap = (Map) get(key);
        if (subMap != null) {
            return subMap.get(subkey);
        }
        return null;
    }

    public Object removeSubkey(Object key, Object subkey) {
        Map subMap = (Map) get(key);
        if (subMap != null) {
            Object removed = subMap.remove(subkey);
            if (subMap.isEmpty()) {
                // Drops the primary key once its last subkey is gone, so get(key) then returns
                // null rather than an empty map.
                remove(key);
            }
            return removed;
        }
        return null;
    }
}
