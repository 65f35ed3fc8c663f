/*
 * Sorts IOrderable items so each lands after or before the items whose order keys it names in its
 * place-after and place-before lists; a separate method sorts items by order key. Order works in
 * passes. Items naming no key present in the input go first, in input order. Each later pass
 * inserts any item beside a dependency already placed, and a pass that places nothing forces the
 * first remaining item onto the end. The result replaces the contents of the caller's list, which
 * is returned.
 */
package com.ixleria.util;

import com.ixleria.beans.IOrderable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderUtils {

  /**
   * Levels of 3 and above print tracing to standard error.
   */
  protected static int debug = 0;

  public static List order(List toOrder) {
    if (debug >= 3) {
      log("\r\norder("+printList(toOrder)+")");
    }
    List items = new ArrayList();
    items.addAll(toOrder);
    List ordered = new ArrayList();
    Map index = new HashMap();
    
    for(int i = 0; i < items.size(); i++) {
      index.put(((IOrderable)items.get(i)).getOrderKey(), items);
    }

    // add items that have no dependencies
    for(int i = 0; i < items.size(); i++) {
      // An item whose lists name no key of the input is placed now. For A with no lists, B after A
      // and C before A, only A is added here.
      if (!containsDependencies((IOrderable)items.get(i), index)) {
        if (debug >= 3) {
          log("  - ADD:"+((IOrderable)items.get(i)).getOrderKey());
        }
        ordered.add(items.get(i));
        items.remove(i);
        i--;
      }
    }
    
    // run through and put items in the list as best we can
    int lastSize = 0;
    while (items.size() > 0) {
      lastSize = items.size();
      for(int i = 0; i < items.size(); i++) {
        IOrderable item = (IOrderable)items.get(i);
        
        // see if we can find an item we need to place
        // ourselves after
        IOrderable dependency = findDependency(item.getPlaceAfterList(), ordered);
        // The place-after list wins over place-before. Continuing the example, B goes after A
        // giving [A, B], then C goes before A giving [C, A, B].
        if (dependency != null) {
          insertAfter(item, dependency, ordered);
          items.remove(i);
          i--;
        }
        else {
          // see if we can find an item we need to place
          // ourselves before
          dependency = findDependency(item.getPlaceBeforeList(), ordered);
          if (dependency != null) {
            insertBefore(item, dependency, ordered);
            items.remove(i);
            i--;
          }
        }
      }
      
      // if we've gone thru all the items and 
      // not implemented anything, need to force
      // the first item we find
      if (items.size() == lastSize) {
        if (debug >= 3) {
          log("  - FORCE ADD:"+((IOrderable)items.get(0)).getOrderKey());
        }
        // Reached when no remaining item found a placed dependency, for example two items naming
        // only each other. Forcing one in shrinks the list on every pass, so the loop ends.
        ordered.add(items.get(0));
        items.remove(0);
      }
    }
      
    // now add items to the order
    toOrder.clear();
    // The caller's list is cleared and refilled, so the same instance comes back sorted.
    for(int i = 0; i < ordered.size(); i++) {
      toOrder.add(ordered.get(i));
    }
    
    return toOrder;
  }
  
  protected static void insertAfter(IOrderable item, IOrderable dependency, List order) {
    if (debug >= 3) {
      log("  insertAfter("+item.getOrderKey()+", "+dependency.getOrderKey()+", "+printList(order)+")");
    }
    // place this item after it's dependency
    for(int i = 0; i < order.size(); i++) {
      // Matching is by identity, since the dependency comes from this same list; if it is absent,
      // the item is appended.
      if (order.get(i) == dependency) {
        addToList(i+1, item, order);
        if (debug >= 3) {
          log("   <- "+order);
        }
        return;
      }
    }
    order.add(item);
    if (debug >= 3) {
      log("   <- "+order);
    }
  }

  protected static void insertBefore(IOrderable item, IOrderable dependency, List order) {
    if (debug >= 3) {
      log("  insertBefore("+item.getOrderKey()+", "+dependency.getOrderKey()+", "+printList(order)+")");
    }
    // place this item before it's dependency
    for(int i = 0; i < order.size(); i++) {
      if (order.get(i) == dependency) {
        order.add(i, item);
        if (debug >= 3) {
          log("   <- "+order);
        }
        return;
      }
    }
    order.add(item);
    if (debug >= 3) {
      log("   <- "+order);
    }
  }

  /**
   * Returns the placed item earliest in the order whose key is listed, not the item for the first
   * key in the list.
   */
  protected static IOrderable findDependency(List dependencies, List order) {
    if (dependencies == null) return null;

    IOrderable orderable = null;
    for(int i = 0; i < order.size(); i++) {
      orderable = (IOrderable)order.get(i);
      if (dependencies.contains(orderable.getOrderKey())) {
        return orderable;
      }
    }
    return null;
  }

  protected static boolean containsDependencies(List dependencies, Map index) {
    if (dependencies == null) return false;
    for(int i = 0; i < dependencies.size(); i++) {
      if (index.containsKey(dependencies.get(i))) return true;
    }
    return false;
  }

  protected static boolean containsDependencies(IOrderable item, Map index) {
    return
      containsDependencies(item.getPlaceBeforeList(), index)
      || containsDependencies(item.getPlaceAfterList(), index);
  }
  
  /**
   * Keys are joined with no separator, for tracing only.
   */
  protected static String printList(List list) {
    String out = "";
    for(int i = 0;i<list.size();i++) {
      out = out + ((IOrderable)list.get(i)).getOrderKey();
    }
    return out;
  }

  /**
   * Appends when the index equals or passes the end, which insertAfter hits when the dependency is
   * last.
   */
  protected static void addToList(int index, Object obj, List list) {
    if (index >= list.size()) {
      list.add(obj);
    }
    else {
      list.add(index, obj);
    }
  }
  
  /**
   * Insertion sort: each item goes before the first placed item with a strictly greater key, so
   * equal keys keep their input order. Null items are dropped, and the caller's list is
   * overwritten with the result.
   */
  public static List sortAlphabetically(List values) {
    List sorted = new ArrayList();
    IOrderable item = null;
    IOrderable sortedItem = null;
    boolean added = false;
    for(int i = 0; i < values.size(); i++) {
      item = (IOrderable)values.get(i);
      if (item != null) {
        added = false;
        for(int j = 0; j < values.size() && j < sorted.size(); j++) {
          sortedItem = (IOrderable)sorted.get(j);
          if (sortedItem == null) {
            sorted.add(j, item);
            added = true;
            break;
          }
          else if (sortedItem.getOrderKey().compareTo(item.getOrderKey()) > 0) {
            sorted.add(j, item);
            added = true;
            break;
          }
        }
        if (!added) {
          sorted.add(item);
          added = false;
        }
      }
    }
    
    values.clear();
    values.addAll(sorted);

    return values;
  }
  
  protected static void log(Object obj) {
    System.err.println(obj);
  }
}
