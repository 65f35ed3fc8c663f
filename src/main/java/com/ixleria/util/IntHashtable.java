package com.ixleria.util;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Hashtable keyed by primitive int, where the key itself serves as the hash. Values may not be
 * null, so get() returning null always means the key is absent.
 */
public class IntHashtable extends Dictionary implements Cloneable {
  private IntHashtableEntry table[];
  private int count;
  private int threshold;
  private float loadFactor;

  public IntHashtable(int initialCapacity, float loadFactor) {
      if ((initialCapacity <= 0) || (loadFactor <= 0.0)) {
          throw new IllegalArgumentException();
      }
      this.loadFactor = loadFactor;
      table = new IntHashtableEntry[initialCapacity];
      // Truncated, so 101 buckets at 0.75 give a threshold of 75 (75.75 rounded down).
      threshold = (int) (initialCapacity * loadFactor);
  }

  /**
   * Constructs a new, empty hashtable with the specified initial capacity
   * and default load factor (0.75).
   *
   * @param     initialCapacity   the initial number of buckets.
   */
  public IntHashtable(int initialCapacity) {
      this(initialCapacity, 0.75f);
  }

  /**
   * Constructs a new, empty hashtable with a default capacity and load
   * factor (0.75).
   */
  public IntHashtable() {
      this(101, 0.75f);
  }

  /**
   * Returns the number of keys in this hashtable.
   *
   * @return  the number of keys in this hashtable.
   */
  public int size() {
      return count;
  }

  /**
   * Tests if this hashtable maps no keys to values.
   *
   * @return  <code>true</code> if this hashtable maps no keys to values;
   *          <code>false</code> otherwise.
   */
  public boolean isEmpty() {
      return count == 0;
  }

  /**
   * Returns an enumeration of the keys in this hashtable.
   *
   * @return  an enumeration of the keys in this hashtable.
   * @see     Enumeration
   * @see     #elements()
   */
  public synchronized Enumeration keys() {
      // Keys and elements are taken from the table as it is when the enumeration is created.
      return new IntHashtableEnumerator(table, true);
  }

  /**
   * Returns an enumeration of the values in this hashtable.
   * Use the Enumeration methods on the returned object to fetch the elements
   * sequentially.
   *
   * @return  an enumeration of the values in this hashtable.
   * @see     java.util.Enumeration
   * @see     #keys()
   */
  public synchronized Enumeration elements() {
      return new IntHashtableEnumerator(table, false);
  }

  /**
   * Tests if some key maps into the specified value in this hashtable.
   * This operation is more expensive than the <code>containsKey</code>
   * method.
   *
   * @param value a value to search for.
   * @return  <code>true</code> if some key maps to the
   *          <code>value</code> argument in this hashtable;
   *          <code>false</code> otherwise.
   * @exception  NullPointerException  if the value is <code>null</code>.
   * @see        #containsKey(int)
   */
  public synchronized boolean contains(Object value) {
      // Stored values are never null, so a null search is rejected outright rather than matched.
      if (value == null) {
          throw new NullPointerException();
      }

      IntHashtableEntry tab[] = table;
      // Walks every bucket, so the cost grows with capacity plus count, not just count.
      for (int i = tab.length ; i-- > 0 ;) {
          for (IntHashtableEntry e = tab[i] ; e != null ; e = e.next) {
              if (e.value.equals(value)) {
                  return true;
              }
          }
      }
      return false;
  }

  /**
   * Tests if the specified object is a key in this hashtable.
   *
   * @param   key   possible key.
   * @return  <code>true</code> if the specified object is a key in this
   *          hashtable; <code>false</code> otherwise.
   * @see     #contains(Object)
   */
  public synchronized boolean containsKey(int key) {
      IntHashtableEntry tab[] = table;
      int hash = key;
      // The mask clears the sign bit so negative keys still give a non-negative index. With 101
      // buckets key 205 goes to bucket 3, and key -1 (masked to 2147483647) goes to bucket 33.
      int index = (hash & 0x7FFFFFFF) % tab.length;
      for (IntHashtableEntry e = tab[index] ; e != null ; e = e.next) {
          if ((e.hash == hash) && (e.key == key)) {
              return true;
          }
      }
      return false;
  }

  /**
   * Returns the value to which the specified key is mapped in this hashtable.
   *
   * @param   key   a key in the hashtable.
   * @return  the value to which the key is mapped in this hashtable;
   *          <code>null</code> if the key is not mapped to any value in
   *          this hashtable.
   * @see     #put(Object, Object)
   */
  public synchronized Object get(int key) {
      IntHashtableEntry tab[] = table;
      int hash = key;
      int index = (hash & 0x7FFFFFFF) % tab.length;
      for (IntHashtableEntry e = tab[index] ; e != null ; e = e.next) {
          if ((e.hash == hash) && (e.key == key)) {
              return e.value;
          }
      }
      return null;
  }
  
  /**
   * A null or non-Integer key throws InternalError, not ClassCastException.
   */
  public Object get(Object __key) {
    if (__key instanceof Integer) {
      return get(((Integer)__key).intValue());
    }
    else {
      throw new InternalError("key is not an Integer");
    }
  }


  /**
   * Rehashes the contents of the hashtable into a hashtable with a
   * larger capacity. This method is called automatically when the
   * number of keys in the hashtable exceeds this hashtable's capacity
   * and load factor.
   */
  protected void rehash() {
      int oldCapacity = table.length;
      IntHashtableEntry oldTable[] = table;

      // Grows to 2n+1, so 101 buckets become 203 with a threshold of 152.
      int newCapacity = oldCapacity * 2 + 1;
      IntHashtableEntry newTable[] = new IntHashtableEntry[newCapacity];

      threshold = (int) (newCapacity * loadFactor);
      table = newTable;

      for (int i = oldCapacity ; i-- > 0 ;) {
          for (IntHashtableEntry old = oldTable[i] ; old != null ; ) {
              IntHashtableEntry e = old;
              old = old.next;

              // Every entry must be re-indexed because the modulus changed. Entries are pushed
              // onto the head of their new chain, so chain order may differ from before.
              int index = (e.hash & 0x7FFFFFFF) % newCapacity;
              e.next = newTable[index];
              newTable[index] = e;
          }
      }
  }

  /**
   * Maps the specified <code>key</code> to the specified
   * <code>value</code> in this hashtable. Neither the key nor the
   * value can be <code>null</code>. <p>
   *
   * The value can be fetched by calling the <code>get</code> method
   * with a key that is equal to the original key.
   *
   * @param      key     the hashtable key.
   * @param      value   the value.
   * @return     the previous value of the specified key in this hashtable,
   *             or <code>null</code> if it did not have one.
   * @exception  NullPointerException  if the value is <code>null</code>.
   * @see     #get(int)
   */
  public synchronized Object put(int key, Object value) {
      // Make sure the value is not null
      if (value == null) {
          throw new NullPointerException();
      }

      // Makes sure the key is not already in the hashtable.
      IntHashtableEntry tab[] = table;
      int hash = key;
      int index = (hash & 0x7FFFFFFF) % tab.length;
      for (IntHashtableEntry e = tab[index] ; e != null ; e = e.next) {
          // Replacing an existing key changes neither count nor capacity, so it never triggers a
          // rehash.
          if ((e.hash == hash) && (e.key == key)) {
              Object old = e.value;
              e.value = value;
              return old;
          }
      }

      // Checked before inserting. With default settings the 76th distinct key (count 75 >=
      // threshold 75) triggers the growth.
      if (count >= threshold) {
          // Rehash the table if the threshold is exceeded
          rehash();
          // tab and index were computed against the old array, so the insert is retried from the
          // top against the new one.
          return put(key, value);
      }

      // Creates the new entry.
      IntHashtableEntry e = new IntHashtableEntry();
      e.hash = hash;
      e.key = key;
      e.value = value;
      e.next = tab[index];
      tab[index] = e;
      count++;
      return null;
  }

  /**
   * Lets the table be used through the Dictionary interface with Integer keys. Anything else,
   * including null, throws InternalError.
   */
  public Object put(Object __key, Object __value) {
    if (__key instanceof Integer) {
      return put(((Integer)__key).intValue(), __value);
    }
    else {
      throw new InternalError("key is not an Integer");
    }
  }

  /**
   * Removes the key (and its corresponding value) from this
   * hashtable. This method does nothing if the key is not in the hashtable.
   *
   * @param   key   the key that needs to be removed.
   * @return  the value to which the key had been mapped in this hashtable,
   *          or <code>null</code> if the key did not have a mapping.
   */
  public synchronized Object remove(int key) {
      IntHashtableEntry tab[] = table;
      int hash = key;
      int index = (hash & 0x7FFFFFFF) % tab.length;
      IntHashtableEntry e = tab[index] ;
      // prev trails e so the match can be unlinked. A match at the head of the chain has no prev
      // and replaces the bucket slot instead.
      for (IntHashtableEntry prev = null ; e != null ; prev = e, e = e.next) {
          if ((e.hash == hash) && (e.key == key) ) {
              if (prev != null) {
                  prev.next = e.next;
              }
              else {
                  tab[index] = e.next;
              }
              count--;
              return e.value;
          }
      }
      return null;
  }
  
  public Object remove(Object __key) {
    if (__key instanceof Integer) {
      return remove(((Integer)__key).intValue());
    }
    else {
      throw new InternalError("key is not an Integer");
    }
  }


  /**
   * Clears this hashtable so that it contains no keys.
   */
  public synchronized void clear() {
      IntHashtableEntry tab[] = table;
      // Capacity and threshold are kept; only the buckets are emptied.
      for (int index = tab.length; --index >= 0; )
          tab[index] = null;
      count = 0;
  }

  /**
   * Creates a shallow copy of this hashtable. All the structure of the
   * hashtable itself is copied, but the keys and values are not cloned.
   * This is a relatively expensive operation.
   *
   * @return  a clone of the hashtable.
   */
  public synchronized Object clone() {
      try {
          IntHashtable t = (IntHashtable) super.clone();
          t.table = new IntHashtableEntry[table.length];
          for (int i = table.length ; i-- > 0 ; ) {
              // Each bucket head is copied with IntHashtableEntry.clone(). Per the contract above,
              // keys and values themselves are shared with the original.
              t.table[i] = (table[i] != null)
              ? (IntHashtableEntry) table[i].clone() : null;
          }
          return t;
      }
      catch (CloneNotSupportedException e) {
          // this shouldn't happen, since we are Cloneable
          throw new InternalError();
      }
  }

  /**
   * Returns a rather long string representation of this hashtable.
   *
   * @return  a string representation of the contents of this hashtable.
   */
  public synchronized String toString() {
      // An empty table gives max -1, so the loop is skipped and the result is "{}".
      int max = size() - 1;
      StringBuffer buf = new StringBuffer();
      Enumeration k = keys();
      Enumeration e = elements();

      buf.append("{");
      for (int i = 0; i <= max; i++) {
          // Pairs the i-th key with the i-th value. This relies on keys() and elements() walking
          // the same table in the same order.
          String s1 = k.nextElement().toString();
          String s2 = e.nextElement().toString();
          buf.append(s1 + "=" + s2);
          if (i < max)
              buf.append(", ");
      }
      buf.append("}");
      return buf.toString();
  }

}
