/*
 * Holds a stack of maps in which put and get touch only the top map, the last one pushed; lookups
 * never fall back to lower maps.
 */
package com.ixleria.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapStack {
  protected List maps = new ArrayList();

  protected ArrayList keySet = new ArrayList();

  public MapStack() {}
  
  /**
   * Throws an index exception when no map has been pushed.
   */
  public Map peek() {
    return (Map)maps.get(maps.size() - 1);
  }
  
  public void put(Object key, Object value) {
    peek().put(key, value);    
  }

  public Object get(Object key) {
    return peek().get(key);
  }

  public void push(Map map) {
    maps.add(map);
  }

  public void pop() {
    maps.remove(maps.size() - 1);
  }
  
  public int size() {
    return maps.size();
  }
  
}
