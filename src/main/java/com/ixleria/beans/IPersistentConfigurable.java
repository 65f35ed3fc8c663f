/*
 * Extends the property store with calls to save and restore its properties.
 */
package com.ixleria.beans;

public interface IPersistentConfigurable extends IConfigurable
{
  public void saveProperties();

  public void restoreProperties();
}
