/*
 * Keeps key-value pairs in a HashMap alongside a second map of per-key insertion times in
 * milliseconds, and expires any pair older than timeToLive. Every public method first calls
 * removeExpired, so expiry happens only when this map is used, and views handed out by keySet,
 * values and entrySet are not pruned between calls. Storing a key again restarts its clock.
 */
package com.ixleria.util;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Concrete implementation of Map that expires elements based on number of
 * milliseconds since an element was stored. All methods check for and remove
 * expired elements.
 */
public class ExpirationMap implements Map {

    private Map entries;
    private long timeToLive;
    /**
     * Holds the same keys as entries; removeExpired walks this map, not entries, to find what to
     * drop.
     */
    private Map insertTimes;

    {
        entries = new HashMap();
    }

    /**
     * Creates a map whose entries expire after the given number of milliseconds.
     */
    public ExpirationMap(long timeToLive) {
        this.timeToLive = timeToLive;
        this.insertTimes = new HashMap();
    }

    @Override
    public String toString() {
        removeExpired();
        return entries.toString();
    }

    public int size() {
        removeExpired();
        return entries.size();
    }

    public boolean isEmpty() {
        removeExpired();
        return entries.isEmpty();
    }

    public boolean containsKey(Object key) {
        removeExpired();
        return entries.containsKey(key);
    }

    public boolean containsValue(Object value) {
        removeExpired();
        return entries.containsValue(value);
    }

    public Object get(Object key) {
        removeExpired();
        return entries.get(key);
    }

    public Object put(Object key, Object value) {
        removeExpired();
        // Records the time before storing the value, overwriting any earlier time, so a replaced
        // value gets a full timeToLive.
        insertTimes.put(key, new Date().getTime());
        return entries.put(key, value);
    }

    public void putAll(Map t) {
        removeExpired();
        for (Iterator i = t.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            // Goes through put so each copied key gets its own fresh timestamp.
            this.put(key, t.get(key));
        }
    }

    public Object remove(Object key) {
        removeExpired();
        insertTimes.remove(key);
        return entries.remove(key);
    }

    public void clear() {
        removeExpired();
        insertTimes.clear();
        entries.clear();
    }

    public Set keySet() {
        removeExpired();
        return entries.keySet();
    }

    public Collection values() {
        removeExpired();
        return entries.values();
    }

    public Set entrySet() {
        removeExpired();
        return entries.entrySet();
    }

    private void removeExpired() {
        final long now = new Date().getTime();
        Iterator i = insertTimes.keySet().iterator();
        Object key = null;
        Long insertTime = 0L;
        while (i.hasNext()) {
            key = i.next();
            insertTime = (Long) insertTimes.get(key);
            // Strict comparison: with timeToLive 7000 and an insert at 1000, the pair survives at
            // now 8000 (1000 < 1000 is false) and is dropped at now 8001.
            if (insertTime < now - timeToLive) {
                // Removing through the iterator avoids a ConcurrentModificationException on
                // insertTimes; the matching pair is then taken out of entries.
                i.remove();
                entries.remove(key);
            }
        }
    }

    /**
     * Simple test method.
     */
    public static void main(String[] args) {
        try {
            // With a seven-second lifetime and a put every 1.5 seconds, the later prints show keys
            // disappearing in the order they were added.
            Map expMap = new ExpirationMap(7*1000);
            expMap.put("one", "1");
            Thread.sleep(1500);
            System.out.println(expMap);
            expMap.put("two", "2");
            Thread.sleep(1500);
            System.out.println(expMap);
            expMap.put("three", "3");
            Thread.sleep(1500);
            System.out.println(expMap);
            expMap.put("four", "4");
            Thread.sleep(1500);
            System.out.println(expMap);
            expMap.put("five", "5");
            Thread.sleep(1500);
            System.out.println(expMap);
            for (int i=0; i<10; i++) {
                Thread.sleep(700);
                System.out.println(expMap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
