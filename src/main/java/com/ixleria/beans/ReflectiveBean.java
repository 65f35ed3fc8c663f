/*
 * Stores named properties for a configured object, which by default is this bean: a write goes to
 * the object's setter when it has one, else to a setter on this class, and is recorded in a hash
 * map; a read comes from the object's getter or else from the map. Each write through setProperty
 * first fires a vetoable change event, and a refusal drops the write silently; a completed write
 * fires a property change event sourced from the configured object. Names registered as bean
 * properties are refreshed into the map by getProperties. shutdown detaches all listeners and
 * drops all state.
 */
package com.ixleria.beans;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class ReflectiveBean implements IReflectiveBean, IShutdownable
{
  /**
   * Holds each value written through doSetProperty, even one also passed to a setter, plus values
   * copied in for registered names; null until the first write.
   */
  protected HashMap properties = null;

  /**
   * Names whose current values getProperties reads through getProperty and stores in the map
   * before returning it.
   */
  protected java.util.List beanProperties = null;
  
  protected Object objectToConfigure = null;

  protected PropertyChangeSupport pcs = null;
  protected VetoableChangeSupport vcs = null;

  public ReflectiveBean()
  {
    super();

    // Configuring itself lets a subclass expose its own setters and getters through setProperty
    // and getProperty.
    objectToConfigure = this;

    pcs = new PropertyChangeSupport(this);
    vcs = new VetoableChangeSupport(this);
  }

  public ReflectiveBean(Object objectToConfigure)
  {
    super();

    this.objectToConfigure = objectToConfigure;

    // Events carry the object given here as source; a later setObjectToConfigure does not change
    // that.
    pcs = new PropertyChangeSupport(objectToConfigure);
    vcs = new VetoableChangeSupport(objectToConfigure);
  }

  /**
   * Returns true in every case; listeners are removed one by one before the support objects and
   * maps are dropped.
   */
  public boolean shutdown()
  {
    if(pcs != null)
    {
      PropertyChangeListener[] listeners = pcs.getPropertyChangeListeners();
      
      if(listeners != null)
      {
        for(int i = 0; i < listeners.length; i++)
        {
          pcs.removePropertyChangeListener(listeners[i]);
        }
      }

      pcs = null;
    }

    if(vcs != null)
    {
      VetoableChangeListener[] listeners = vcs.getVetoableChangeListeners();
      
      if(listeners != null)
      {
        for(int i = 0; i < listeners.length; i++)
        {
          vcs.removeVetoableChangeListener(listeners[i]);
        }
      }

      vcs = null;
    }

    if(properties != null)
    {
      properties.clear();
      properties = null;
    }

    if(beanProperties != null)
    {
      beanProperties.clear();
      beanProperties = null;
    }
    
    objectToConfigure = null;

    return true;
  }

  public void setObjectToConfigure(Object objectToConfigure)
  {
    this.objectToConfigure = objectToConfigure;
  }

  public Object getObjectToConfigure()
  {
    return objectToConfigure;
  }

  public void setProperty(String name, Object value)
  {
    if (properties == null)
    {
      properties = new HashMap();
    }

     // Read before the veto so listeners see the value being replaced; doSetProperty reads it
     // again.
     Object oldValue = this.getProperty(name);

    boolean shouldSetProperty = true;

    try
    {
      // Any exception from a vetoable listener cancels the write without a report; when old and
      // new are equal and non-null no vetoable listener is called.
      vcs.fireVetoableChange(name, oldValue, value);
    }
    catch(Exception e)
    {
      shouldSetProperty = false;
    }

    if(shouldSetProperty)
    {
      try
      {
        doSetProperty(name, value);
      }
      catch (IllegalArgumentException iae)
      {
        // An IllegalArgumentException from the write is reported on standard error instead of
        // being thrown.
        System.err.println("Property \"" + name + "\" of type " + value +
                           " can not be set no " + objectToConfigure);
      }
    }
  }

  /**
   * Writes without consulting vetoable listeners, fires the change afterwards and returns the
   * previous value; properties must already exist, which setProperty ensures before calling.
   */
  public Object doSetProperty(String name, Object value)
  {
    Object oldValue = getProperty(name);

    // The configured object's setter comes first; BeanUtils converts the value to the setter's
    // type, e.g. the String "42" for an int property, while the map keeps the value as given.
    if (PropertyUtils.isWriteable(objectToConfigure, name.toString()))
    {
      try
      {
        // The map is updated before the setter runs, so it holds the value even when the setter
        // throws and the failure is swallowed.
        properties.put(name, value);
        BeanUtils.setProperty(objectToConfigure, name.toString(), value);
      }
      catch (InvocationTargetException e)
      {
      }
      catch (IllegalAccessException iae)
      {
      }
    }
    else
    {
      // Falls back to this class's setter when the configured object is another object lacking the
      // property.
      if (PropertyUtils.isWriteable(this, name.toString()))
      {
        try
        {
          properties.put(name, value);
          BeanUtils.setProperty(this, name.toString(), value);
        }
        catch (InvocationTargetException e)
        {
        }
        catch (IllegalAccessException iae)
        {
        }
      }

      // Names not writable on the configured object always land in the map, whether or not this
      // class had a setter.
      properties.put(name, value);
    }

    // PropertyChangeSupport skips firing when old and new are equal and non-null, so rewriting the
    // same value raises no event.
    pcs.firePropertyChange(name, oldValue, value);

    return oldValue;
  }

  public Object getProperty(String name)
  {
    Object prop = null;

    // A readable getter on the configured object hides any map entry of the same name; getter
    // failures give null.
    if (PropertyUtils.isReadable(objectToConfigure, name.toString()))
    {
      try
      {
        prop = PropertyUtils.getProperty(objectToConfigure, name.toString());
      }
      catch (NoSuchMethodException nsme)
      {

      }
      catch (InvocationTargetException ite)
      {
      }
      catch (IllegalAccessException iae)
      {
      }
    }
    else if (properties != null)
    {
      prop = properties.get(name);
    }

    return prop;
  }

  public Set keySet()
  {
    if(properties == null)
    {
      // Before the first write an empty set comes back; afterwards the map's live key set, so
      // removing a key through it removes the entry.
      return new HashMap().keySet();
    }

    return properties.keySet();
  }

  public Map getProperties()
  {
    // Returns the internal map itself, not a copy, or null when nothing was ever written or
    // registered.
    copyBeanPropertiesToParameters();

    return properties;
  }

  public void copyBeanPropertiesToParameters()
  {
    Object value = null;

    if (beanProperties != null)
    {
      if (properties == null)
      {
        properties = new HashMap();
      }

      for (int i = 0; i < beanProperties.size(); i++)
      {
        // Read through getProperty, so a getter on the configured object overwrites the map entry
        // with its own value.
        value = this.getProperty((String) beanProperties.get(i));

        properties.put(beanProperties.get(i), value);
      }
    }
  }

  /**
   * Each entry goes through setProperty, so each one can be refused and fires its own event; keys
   * must be Strings.
   */
  public void setProperties(Map properties)
  {
    if (properties != null)
    {
      Object key = null;

      for (Iterator i = properties.keySet().iterator(); i.hasNext();)
      {
        key = i.next();
        setProperty((String) key, properties.get(key));
      }
    }
  }

  public void addBeanProperty(String name)
  {
    if (beanProperties == null)
    {
      beanProperties = new ArrayList();
    }

    // A name added twice is listed twice; removeBeanProperty takes out one occurrence.
    beanProperties.add(name);
  }

  public void removeBeanProperty(String name)
  {
    if (beanProperties != null)
    {
      beanProperties.remove(name);
    }

    if (properties != null)
    {
      // The map entry goes too, but a value already set on the configured object stays there.
      properties.remove(name);
    }
  }

  public void addPropertyChangeListener(PropertyChangeListener listener)
  {
    pcs.addPropertyChangeListener(listener);
  }

  public void firePropertyChange(PropertyChangeEvent event)
  {
    pcs.firePropertyChange(event);
  }

  public void firePropertyChange(String propertyName, Object oldValue, Object newValue)
  {
    pcs.firePropertyChange(propertyName, oldValue, newValue);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener)
  {
    pcs.removePropertyChangeListener(listener);
  }

  public PropertyChangeListener[] getPropertyChangeListeners()
  {
    return pcs.getPropertyChangeListeners();
  }
  
  public void addVetoableChangeListener(VetoableChangeListener listener)
  {
    vcs.addVetoableChangeListener(listener);
  }

  public VetoableChangeListener[] getVetoablePropertyChangeListeners()
  {
    return vcs.getVetoableChangeListeners();
  }
  
  public void removeVetoableChangeListener(VetoableChangeListener listener)
  {
    vcs.removeVetoableChangeListener(listener);
  }

  /**
   * Unlike setProperty, this lets a refusal reach the caller as a PropertyVetoException.
   */
  public void fireVetoableChange(String propertyName, Object oldValue, Object newValue) throws PropertyVetoException
  {
    vcs.fireVetoableChange(propertyName, oldValue, newValue);
  }

  public void fireVetoableChange(PropertyChangeEvent event) throws PropertyVetoException
  {
    vcs.fireVetoableChange(event);
  }
}
