/*
 * Declares message lookup by a key, with values to insert.
 */
package com.ixleria.resources;

public interface IStringManager {

  String getString(String key, Object... values);
  
}
