/*
 * Formats messages held as properties: the pattern stored under a key is filled with up to five
 * arguments by MessageFormat.
 */
package com.ixleria.util;

import java.text.MessageFormat;
import java.util.Properties;

public class Messages extends Properties {
  protected String EMPTY_STRINGS[] = new String[0];

  protected String getString0(String key, Object args[]) {
    if (key == null) return null;
    if (args == null) args = EMPTY_STRINGS;

    // A missing key is used as its own pattern, so getString("Hello {0}", "world") yields "Hello
    // world" even with no property set. A null key returns null, and null args become an empty
    // array.
    return MessageFormat.format(super.getProperty(key, key), args);
  }

  public String getString(String key) {
    return getString0(key, new Object[]{});
  }  
  public String getString(String key, Object v0) {
    return getString0(key, new Object[]{v0});
  }
  public String getString(String key, Object v0, Object v1) {
    return getString0(key, new Object[]{v0, v1});
  }
  public String getString(String key, Object v0, Object v1, Object v2) {
    return getString0(key, new Object[]{v0, v1, v2});
  }
  public String getString(String key, Object v0, Object v1, Object v2, Object v3) {
    return getString0(key, new Object[]{v0, v1, v2, v3});
  }
  public String getString(String key, Object v0, Object v1, Object v2, Object v3, Object v4) {
    return getString0(key, new Object[]{v0, v1, v2, v3, v4});
  }
}
