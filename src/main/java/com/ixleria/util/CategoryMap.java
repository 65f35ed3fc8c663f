/*
 * Stores objects under dot-separated category paths in a tree with one node per path segment. put
 * walks or creates nodes down to the last segment and adds the member there. get follows the path
 * as far as nodes exist: when the full path exists it returns the whole subtree of the reached
 * node, and in every case it adds the members of each node passed on the way. remove deletes a
 * member from the target node and from all its descendants. Each node's children are kept sorted
 * so that each step is a binary search.
 */
package com.ixleria.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CategoryMap {

  /**
   * Shared by all maps to re-sort child lists. binarySearch compares nodes through
   * CategoryNode.compareTo, so this comparator must order nodes the same way or lookups will miss
   * children.
   */
  static Comparator comparator = new StringComparator();
  /**
   * Passed to String.split, so the dot is escaped; split also drops trailing empty segments,
   * making "a.b." the same category as "a.b".
   */
  protected String delimiter = "\\.";//regex literal
  protected Map cache = null;
  CategoryNode root = new CategoryNode();

  public CategoryMap() {
  }


  public void put(String category, Object member){
    String[] categoryLevels = category.split(delimiter);
    root.put(categoryLevels, 0, member);
  }

  public List get(String category){
    String[] categoryLevels = category.split(delimiter);
    // E.g. after putting "one" at "a.b.c" and "two" at "a.b", get("a.b.c.d") reaches c, finds no d
    // and returns [one, two]; get("a") returns both from a's subtree; get("a.x") returns [].
    return root.get(categoryLevels, 0, new ArrayList());
  }

  public void remove(String category, Object member){
    String[] categoryLevels = category.split(delimiter);
    root.remove(categoryLevels, 0, member);
  }
  
  public String toString(){
    return root.toString();
  }
  
  public static void main(String[] args){
    CategoryMap map = new CategoryMap();
    
    map.put("a.b.c", "one");
    map.put("a.b", "two");
    
    
    System.out.println(map.get("a.b.c.d"));
    
    System.out.println(map.get("a"));
    System.out.println(map.get("a.x"));
  }

  class CategoryNode implements Comparable{

    String key = null;
    ArrayList childNodes = new ArrayList();
    ArrayList members = new ArrayList();


    public void put(String[] categoryLevels, int currentLevel, Object member) {

      // Reached the last segment; duplicates are kept, so putting the same member twice lists it
      // twice.
      if (categoryLevels == null || currentLevel >= categoryLevels.length){
        members.add(member);
        return;
      }

      // The key is the segment String, and binarySearch calls each node's compareTo with it.
      int index = Collections.binarySearch(childNodes, categoryLevels[currentLevel]);
      CategoryNode node = null;

      if (index < 0){
        node = new CategoryNode();
        node.key = categoryLevels[currentLevel];
        childNodes.add(node);
        // Re-sorting after each insert keeps the list ordered for the next binary search.
        Collections.sort(childNodes, comparator);
      }else{
        node = (CategoryNode) childNodes.get(index);
      }

      node.put(categoryLevels, currentLevel + 1, member);
    }

    
    protected List get(String[] categoryLevels, int currentLevel, List collection){
      // A null path or level -1 means the whole subtree is wanted, so children are visited with
      // that marker.
      if (categoryLevels == null || currentLevel >= categoryLevels.length || currentLevel < 0){
        for (int i=0; i<childNodes.size(); i++){
          ((CategoryNode) childNodes.get(i)).get(null, -1, collection);
        }
      }else{
      
        int index = Collections.binarySearch(childNodes, categoryLevels[currentLevel]);
        if (index >= 0){
          ((CategoryNode) childNodes.get(index)).get(categoryLevels, currentLevel + 1, collection);
        }
      }
      
      // Members are added after those of deeper nodes, so results run from the deepest node up
      // toward the root.
      collection.addAll(this.members);
      
      return collection;
    }

    public void remove(String[] categoryLevels, int currentLevel, Object member) {
      if (categoryLevels == null || currentLevel >= categoryLevels.length){
        // ArrayList.remove drops only the first equal member at each node; the member is then
        // removed from every descendant as well.
        members.remove(member);

        for (int i=0; i<childNodes.size(); i++){
          ((CategoryNode) childNodes.get(i)).remove(null, -1, member);
        }

        return;
      }

      // If a segment has no node, nothing is removed; nodes are never pruned, even when left
      // empty.
      int index = Collections.binarySearch(childNodes, categoryLevels[currentLevel]);

      if (index >= 0){
        ((CategoryNode) childNodes.get(index)).remove(categoryLevels, currentLevel + 1, member);
      }
    }

    /**
     * binarySearch passes the segment String here, and its toString is the segment itself.
     */
    public int compareTo(Object obj) {
      return key.compareTo(obj.toString());
    }

    public boolean equals(Object obj) {
      return obj instanceof CategoryNode && ((CategoryNode) obj).key.equals(key);
    }

    public int hashCode() {
      return key.hashCode();
    }
    
    /**
     * Dumps the key, the numbered members and then each child's dump, recursively.
     */
    public String toString(){
      StringBuffer buff = new StringBuffer("key = ").append(key).append("\n");
      
      buff.append("  members:\n");
      for (int i=0; i<members.size(); i++){
        buff.append("       [").append(i).append("] = ").append(members.get(i)).append("\n");
      }
      
      buff.append("  children:\n");
      
      for (int i=0; i<childNodes.size(); i++){
        buff.append(((CategoryNode) childNodes.get(i)).toString());
      }
      
      return buff.toString() + "\n";
    }
  }
}
