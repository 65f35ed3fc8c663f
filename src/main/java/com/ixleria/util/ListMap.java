/*
 * Maps each key to a list of values. Put moves the value to the end of the key's list and returns
 * that list, so puts of a, b, a give [b, a].
 */
package com.ixleria.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListMap extends HashMap {
  public Object put(Object key, Object value) {
    List list = (List)super.get(key);
    if (list == null) {
      list = new ArrayList();
    }

    list.remove(value);
    list.add(value);

    super.remove(key);
    super.put(key, list);

    return list;
  }
  
}
