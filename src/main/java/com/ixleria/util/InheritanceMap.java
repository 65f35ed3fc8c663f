/*
 * Registers objects under a class and under each interface AopUtils.getTargetInterfaces reports
 * for it. Lookups for a class return the objects registered under that exact class followed by
 * those under its reported interfaces. Combined results are kept in a 50-entry LRUMap that every
 * put and remove clears, and all four public methods synchronize on the instance.
 */
package com.ixleria.util;

import com.ixleria.aop.AopUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.map.LRUMap;

public class InheritanceMap {

    protected ListMap classMap = new ListMap();
    protected ListMap interfacemap = new ListMap();
    protected LRUMap cache = new LRUMap(50);

    public synchronized void put(Class cls, Object object) {
        // Interface types are indexed only through their reported interfaces, never in classMap.
        if (!cls.isInterface()) {
            classMap.put(cls, object);
        }
        Class[] interfaces =
                AopUtils.getTargetInterfaces(cls);
        for (int i = 0; interfaces != null && i < interfaces.length; i++) {
            interfacemap.put(interfaces[i], object);
        }

        // Cached combined lists would otherwise miss the change.
        this.cache.clear();
    }

    /**
     * List.remove drops one occurrence of the object from each list it is found in.
     */
    public synchronized void remove(Class cls, Object object) {
        List objects = (List) classMap.get(cls);
        if (objects != null) {
            objects.remove(object);
        }
        Class[] interfaces =
                AopUtils.getTargetInterfaces(cls);
        for (int i = 0; interfaces != null && i < interfaces.length; i++) {
            List l = (List) interfacemap.get(interfaces[i]);
            if (l != null) {
                l.remove(object);
            }
        }
        this.cache.clear();
    }

    public synchronized Object get(Class cls) {
        Object o = null;
        List objects =
                (List) cache.get(cls);
        if (objects == null) {
            objects = getAll(cls);
        }
        if (objects.size() > 0) {
            // Exact-class registrations come before interface ones, so they win; returns null when
            // nothing matches.
            o = objects.get(0);
        }
        return o;
    }

    public synchronized List getAll(Class cls) {
        List v =
                (List) cache.get(cls);
        if (v == null) {
            // prime it with all that the initial lookup class
            // and inheritance has
            v = new ArrayList();
            List objects = null;
            objects = (List) classMap.get(cls);
            if (objects != null) {
                v.addAll(objects);
            }
            Class[] interfaces =
                    AopUtils.getTargetInterfaces(cls);
            for (int i = 0; interfaces != null && i < interfaces.length; i++) {
                List ret =
                        (List) interfacemap.get(interfaces[i]);
                if (ret != null) {
                    v.addAll(ret);
                }
            }
            // The cached list itself is returned and shared with later callers until the cache is
            // cleared; an object found under both the class and an interface appears once for
            // each.
            cache.put(cls, v);
        }
        return v;
    }
}
