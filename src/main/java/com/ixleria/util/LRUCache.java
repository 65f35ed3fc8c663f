/*
 * Keeps a bounded, least-recently-used cache of entries keyed by string: a map gives lookup and a
 * list holds recency, with the entry most recently put or read at index 0. The running size is the
 * sum of each entry's getSize. After each put, entries are evicted from the list's tail until both
 * the entry count and the total size fit their limits.
 */
package com.ixleria.util;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LRUCache 
{
  public static final int KILO_BYTE = 1024;
  public static final int MEGA_BYTE = 1024 * 1024;
  public static final long GIGA_BYTE = 1024L * 1024L * 1024L;
  
  protected final static Log log = LogFactory.getLog(LRUCache.class);
  
  /**
   * Zero or a negative value turns a limit off, so by default only the total size is bounded, at
   * 1024.
   */
  protected long entryLimit = -1;
  protected long sizeLimit = KILO_BYTE;

  protected Map map = new Hashtable();
  protected List lru = new Vector();
  protected long size = 0;

  public synchronized void putByteArray(String key, final byte[] data) {
    // The anonymous entry reports the array length, or 0 for null. It gives the same figure on put
    // and on removal, so the running size stays balanced.
    put(key, new Entry(data) {
      public long getSize() {
        return data != null ? data.length : 0; 
      }
    });
  }  

  public synchronized byte[] getByteArray(String key) {
    Entry entry = get(key);
    return entry != null ? (byte[])entry.value : null; 
  }

  public synchronized void put(String key, Entry entry) {
    log.debug("put("+key+","+entry);
    entry.key = key;
    remove(key);
    map.put(key, entry);
    lru.remove(entry);
    lru.add(0, entry);
    size += entry.getSize();
    
    // Evicts from the tail, the least recently used end. With sizeLimit 1024, a cached 600-byte
    // entry plus a new 600-byte one gives 1200, so the older one is dropped, leaving 600. A single
    // entry over the limit evicts itself.
    while (entryLimit > 0 && lru.size() > entryLimit) {
      remove(((Entry)lru.get(lru.size()-1)).key);
    }
    
    while (sizeLimit > 0 && size > sizeLimit) {
      remove(((Entry)lru.get(lru.size()-1)).key);
    }
  } 
  
  /**
   * Not synchronized itself; it runs under the lock of the public methods that call it.
   */
  protected void remove(String key) {
    Entry entry = (Entry)map.get(key);
    if (entry != null) {
      lru.remove(entry);
      size -= entry.getSize();
    }
    map.remove(key);
  }

  public synchronized Entry get(String key) {
    Entry entry = (Entry)map.get(key);
    if (entry != null) {
      lru.remove(entry);
      lru.add(0, entry);
    }
    log.debug("get("+key+") -> "+entry);
    return entry;
  }

  public long getEntryLimit() {
    return entryLimit;
  }

  public void setEntryLimit(long entryLimit) {
    this.entryLimit = entryLimit;
  }

  public long getSizeLimit() {
    return sizeLimit;
  }

  public void setSizeLimit(long sizeLimit) {
    this.sizeLimit = sizeLimit;
  }

  
  static public abstract class Entry {
    Object value = null;
    String key = null;

    public abstract long getSize();

    public Entry(Object value) {
      this.value = value;
    }
  }
}
