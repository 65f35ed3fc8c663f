/*
 * Extends the property store with registration of property change and vetoable change listeners,
 * so callers can watch, and through listeners refuse, writes made by name; getProperty and
 * setProperty are declared again unchanged.
 */
package com.ixleria.beans;

import java.beans.PropertyChangeListener;
import java.beans.VetoableChangeListener;

public interface IReflectiveBean extends IConfigurable
{
  public void addPropertyChangeListener(PropertyChangeListener listener);

  public void addVetoableChangeListener(VetoableChangeListener listener);

  public void removePropertyChangeListener(PropertyChangeListener listener);

  public void removeVetoableChangeListener(VetoableChangeListener listener);

  public Object getProperty(String name);

  public void setProperty(String name, Object value);
}
