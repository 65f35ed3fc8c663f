package com.ixleria.util;

import java.util.Comparator;

public class StringComparator implements Comparator {
  // Compares the string forms of both objects.
  public int compare(Object o1, Object o2) {
    // Concatenation turns null into "null", so nulls sort as that text instead of throwing.
    return (o1+"").compareTo(o2+"");
  }
}
