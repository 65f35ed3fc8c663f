/*
 * Keeps the bean properties of two objects equal: an explicit sync copies each writable,
 * non-indexed property one way, and once started it listens for property change events from both
 * beans and copies a changed value across. Listener registration calls addPropertyChangeListener
 * and removePropertyChangeListener on the beans by name, so the beans need no shared interface. An
 * optional map renames properties on the destination side, and additional listeners get each event
 * after the copy. The fields describing the copy in progress, plus a depth counter, keep the echo
 * event each copy raises from bouncing back.
 */
package com.ixleria.beans;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertySyncSupport implements PropertyChangeListener
{
  protected Object bean1 = null;
  protected Object bean2 = null;
  protected List additionalListeners = null;
  /**
   * Maps a name read from the source to the name written on the destination, in both directions
   * alike: with {title=caption}, a change to title on either bean writes caption on the other.
   */
  protected Map propertyMap = null;

  /**
   * Describe the copy in progress; a nested event with the same property name and new value is
   * taken as that copy's echo and ignored. They are cleared once the event's listeners have run.
   */
  protected Object beanBeingNotified = null;
  protected String propertyBeingNotified = null;
  protected Object valueBeingNotified = null;

  protected int recursionSafetyCounter = 0;
  /**
   * Static, so one limit holds for all instances; nesting beyond it is logged and the event
   * dropped.
   */
  protected static int MAX_RECURSION = 100;

  protected boolean _started = false;

  protected Log log = LogFactory.getLog(getClass().getName());

  public PropertySyncSupport()
  {
  }

  public PropertySyncSupport(Object o1, Object o2)
  {
    bean1 = o1;
    bean2 = o2;
  }

  public void sync1To2()
  {
    // Listeners come off before copying so the setters that sync calls do not fire back into
    // propertyChange; they go back on only if start was called.
    removePropertyChangeListeners();
    sync(bean1, bean2);

    if (_started)
    {
      addPropertyChangeListeners();
    }
  }

  public void sync2To1()
  {
    removePropertyChangeListeners();
    sync(bean2, bean1);

    if (_started)
    {
      addPropertyChangeListeners();
    }
  }

  public void fullSync()
  {
    // Because 1 to 2 runs first, bean1's non-null values overwrite bean2's, and the reverse pass
    // then carries back what bean1 held as null.
    sync1To2();
    sync2To1();
  }

  public void start()
  {
    // Removing first means a repeated start leaves one registration, even where a bean's add
    // method keeps duplicates.
    removePropertyChangeListeners();
    addPropertyChangeListeners();

    _started = true;
  }

  public void stop()
  {
    removePropertyChangeListeners();

    _started = false;
  }

  public void dispose()
  {
    stop();

    // The beans are dropped only after stop, so the reflective remove calls still reach them.
    bean1 = null;
    bean2 = null;
  }

  public void addAdditionalListener(PropertyChangeListener listener)
  {
    if (additionalListeners == null) additionalListeners = new ArrayList();

    // A listener already present is not added again, so it gets each event once.
    if (!additionalListeners.contains(listener)) additionalListeners.add(listener);
  }

  public void removeAdditionalListener(PropertyChangeListener listener)
  {
    if (additionalListeners != null)
    {
      additionalListeners.remove(listener);
    }
  }

  public void propertyChange(PropertyChangeEvent event)
  {
    // Events arriving after stop, from a bean still holding this listener, are ignored.
    if (!_started)
    {
      return;
    }

    // Breaks off a ping-pong between two beans that keep changing each other's value. The counter
    // comes back down as the nested calls return, so later events are handled again.
    if (recursionSafetyCounter > MAX_RECURSION)
    {
      Exception t = new Exception("Stack Trace");
      t.fillInStackTrace();
      log.error("Exiting out of notification ping-pong endless recursive loop", t);

      return;
    }

    Object source = event.getSource();

    try
    {
      // Counted before the echo check, as the finally below counts every return down.
      recursionSafetyCounter++;

      // A match is the destination's own echo of the copy below; returning skips the additional
      // listeners too, which receive the original event once the copy returns.
      if (event.getPropertyName().equals(propertyBeingNotified) &&
          Objects.equals(event.getNewValue(), valueBeingNotified))
      {
        return;
      }

      // Events whose source is neither bean skip the copy and only go to the additional listeners.
      if (source == bean1 || source == bean2)
      {
        beanBeingNotified = (source == bean1) ? bean2 : bean1;
        propertyBeingNotified = event.getPropertyName();
        valueBeingNotified = event.getNewValue();

        // A dotted name keeps its last segment, e.g. address.city is copied as city; a dot at
        // index 0 is kept as is.
        if (propertyBeingNotified.lastIndexOf(".") > 0)
        {
          propertyBeingNotified = propertyBeingNotified.substring(propertyBeingNotified.lastIndexOf(".") + 1,
              propertyBeingNotified.length());
        }

        try
        {
          // The value is read again from the source, not taken from the event, and null is copied,
          // so clearing a value on one bean clears it on the other. A failed copy is swallowed so
          // the additional listeners still run.
          copyProperty(source, beanBeingNotified, propertyBeingNotified, true);
        }
        catch (Exception e)
        {
        }
      }

      try
      {
        if (additionalListeners != null)
        {
          int size = additionalListeners.size();
          PropertyChangeListener listener = null;

          for (int i = 0; i < size; i++)
          {
            listener = (PropertyChangeListener) additionalListeners.get(i);

            // A listener that raised the event itself does not get it back.
            if (listener != source)
            {
              listener.propertyChange(event);
            }
          }
        }
      }
      finally
      {
        // Cleared in a finally so a throwing listener cannot leave an echo filter that would drop
        // the next real event with the same name and value.
        beanBeingNotified = null;
        propertyBeingNotified = null;
        valueBeingNotified = null;
      }
    }
    catch (Exception e)
    {
      log.error("Error synchronizing bean properties", e);
    }
    finally
    {
      recursionSafetyCounter--;
    }
  }

  protected void sync(Object source, Object dest)
  {
    try
    {
      BeanInfo info = Introspector.getBeanInfo(source.getClass());
      PropertyDescriptor[] props = info.getPropertyDescriptors();
      String name = null;

      for (int i = 0; i < props.length; i++)
      {
        // Indexed and read-only properties are skipped; the setter is checked on the source, and a
        // destination lacking the property fails in copyProperty and is passed over silently.
        if (props[i] instanceof IndexedPropertyDescriptor)
        {
          continue;
        }

        if (props[i].getWriteMethod() == null)
        {
          continue;
        }

        try
        {
          name = props[i].getName();

          // On a configurable bean, properties is the whole map of other values, which this loop
          // already copies one by one.
          if ("properties".equals(name))
          {
            continue;
          }

          // With copyNull false a null source value leaves the destination's value as it was.
          copyProperty(source, dest, name, false);
        }
        catch (NoSuchMethodException nsme)
        {
        }
        catch (IllegalAccessException iae)
        {
        }
        catch (Exception e)
        {
          log.warn("  - error setting property value: name=" + name + ".", e);
          log.warn("  - source class = " + source.getClass().getName());
          log.warn("  - dest class   = " + dest.getClass().getName());
        }
      }
    }
    catch (Exception e)
    {
      log.error("Error getting bean info", e);
    }
  }

  protected void copyProperty(Object source, Object dest, String propertyName, boolean copyNull) throws Exception
  {
    Object value = PropertyUtils.getProperty(source, propertyName);

    if (value != null || copyNull)
    {
      if (propertyMap != null)
      {
        // Map values must be Strings; a name with no entry keeps its own name.
        String mapped = (String) propertyMap.get(propertyName);

        if (mapped != null)
        {
          propertyName = mapped;
        }
      }

      PropertyUtils.setProperty(dest, propertyName, value);
    }
  }

  protected void addPropertyChangeListeners()
  {
    try
    {
      // MethodUtils finds a matching public method by name; a failure for one bean is logged and
      // the other is still tried.
      MethodUtils.invokeMethod(bean1, "addPropertyChangeListener", this);
    }
    catch (Exception e)
    {
      log.error("Error adding property change listener.", e);
    }

    try
    {
      MethodUtils.invokeMethod(bean2, "addPropertyChangeListener", this);
    }
    catch (Exception e)
    {
      log.error("Error adding property change listener.", e);
    }
  }

  protected void removePropertyChangeListeners()
  {
    // The null checks let stop and dispose run before both beans are set.
    if (bean1 != null)
    {
      try
      {
        MethodUtils.invokeMethod(bean1, "removePropertyChangeListener", this);
      }
      catch (Exception e)
      {
        log.error("Error removing property change listener.", e);
      }
    }

    if (bean2 != null)
    {
      try
      {
        MethodUtils.invokeMethod(bean2, "removePropertyChangeListener", this);
      }
      catch (Exception e)
      {
        log.error("Error removing property change listener.", e);
      }
    }
  }

  public Object getBean1()
  {
    return bean1;
  }

  public Object getBean2()
  {
    return bean2;
  }

  /**
   * Replacing a bean here leaves this listener on the old bean and off the new one until start
   * runs again; the same holds for setBean2.
   */
  public void setBean1(Object bean1)
  {
    this.bean1 = bean1;
  }

  public void setBean2(Object bean2)
  {
    this.bean2 = bean2;
  }

  public Map getPropertyMap()
  {
    return propertyMap;
  }

  public void setPropertyMap(Map propertyMap)
  {
    this.propertyMap = propertyMap;
  }
}
