/*
 * Declares a property store read and written by name, one at a time or as a whole map, with its
 * set of names.
 */
package com.ixleria.beans;

import java.util.Map;
import java.util.Set;

public interface IConfigurable
{
  public Map getProperties();

  public void setProperties(Map properties);

  public void setProperty(String name, Object value);

  public Object getProperty(String name);

  public Set keySet();
}
