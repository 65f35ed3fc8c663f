/*
 * Wraps the JVM's system properties in one shared bean: static load merges a properties file into
 * them, get and put read and write them directly, and setProperty adds veto and change events and
 * records the key. save writes only those recorded keys into a file, merging them over what the
 * file already holds, then forgets them. All values live in System properties, so every reader in
 * the JVM sees changes made by any path, but only setProperty marks a key for saving.
 */
package com.ixleria.util;

import com.ixleria.beans.IReflectiveBean;
import com.ixleria.io.StreamLocator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SystemProperties implements IReflectiveBean {
	/**
	 * The single shared instance; the private constructor leaves getSystemProperties as the only
	 * way to reach a bean.
	 */
	protected static SystemProperties systemProperties = new SystemProperties();

  protected PropertyChangeSupport pcs = new PropertyChangeSupport(this);
  protected VetoableChangeSupport vcs = new VetoableChangeSupport(this);
  /**
   * Keys changed through setProperty since the last successful save, held without duplicates; put
   * and setProperties do not add to it.
   */
  protected List propsToSave = new ArrayList();

	public static SystemProperties getSystemProperties() {
		return systemProperties;
	}

  /**
   * The file is loaded after the copy of the current properties, so its entries override keys that
   * already exist; the whole set is then swapped in at once. Nothing happens when no stream is
   * found.
   */
  public static synchronized void load(String file) throws IOException {
    InputStream is = StreamLocator.findStream(file);
    if (is != null) {
      try {
        Properties p = new Properties();
        p.putAll(System.getProperties());
        p.load(is);
        System.setProperties(p);
      }
      finally {
        is.close();
      }
    }
  }

  public static synchronized Object get(String key) {
    return System.getProperty(key);
  }
  public static synchronized Object get(String key, Object def) {
    String value = System.getProperty(key);
    return value != null ? value : def;
  }
  /**
   * A null value clears the property.
   */
  public synchronized void put(String key, Object o) {
    if (o == null) {
      System.clearProperty(key);
      return;
    }
    System.setProperty(key, o.toString());
  }

  private SystemProperties() {
  }
  public synchronized Object getProperty(String key) {
    return getProperty(key, null);
  }
  public synchronized Object getProperty(String key, Object def) {
    return get(key, def);
  }

  public synchronized void setProperty(String key, Object new_value) {
    try {
      if (new_value != null) {
        new_value = new_value.toString();
      }
      Object old = get(key);
      // A listener's veto throws before put, so a vetoed change leaves the property, the save list
      // and the change listeners untouched; the exception is swallowed below.
      vcs.fireVetoableChange(key, old, new_value);
      put(key, new_value);
      if (!propsToSave.contains(key)) {
        propsToSave.add(key);
      }
      pcs.firePropertyChange(key, old, new_value);
    }
    catch (PropertyVetoException pve) {
    }
  }

  public synchronized void save(String file) throws IOException {
    // With no pending key this does nothing, not even read or create the file.
    if (propsToSave.size() > 0) {
      Properties p = new Properties();
      InputStream is = StreamLocator.findStream(file);
      if (is != null) {
        try {
          p.load(is);
        }
        finally {
          is.close();
        }
      }
      // Only pending keys change; every other entry read from the file is written back as it was.
      for (int i = 0; i < propsToSave.size(); i++) {
         // A key cleared with a null value is dropped from the file.
         String value = System.getProperty((String)propsToSave.get(i));
         if (value == null) p.remove(propsToSave.get(i));
         else p.put(propsToSave.get(i), value);
      }
      FileOutputStream os = new FileOutputStream(file);
      try {
        p.store(os, "");
      }
      finally {
        os.close();
      }
      // Cleared only after store succeeds, so a failed write leaves the keys pending for the next
      // save.
      propsToSave.clear();
    }
  }


	public Map getProperties() {
		return System.getProperties();
	}

	public Set keySet() {
		return System.getProperties().keySet();
	}

	/**
	 * Map entries override current properties of the same key; unlike setProperty, this fires no
	 * events and marks nothing for saving.
	 */
	public void setProperties(Map map) {
      Properties p = new Properties();
      p.putAll(System.getProperties());
      p.putAll(map);
      System.setProperties(p);
	}


  public void addPropertyChangeListener(PropertyChangeListener pcl) {
  pcs.addPropertyChangeListener(pcl);
  }

  public void removePropertyChangeListener(PropertyChangeListener pcl) {
  pcs.removePropertyChangeListener(pcl);
  }

  public void addVetoableChangeListener(VetoableChangeListener vcl) {
  vcs.addVetoableChangeListener(vcl);
  }

  public void removeVetoableChangeListener(VetoableChangeListener vcl) {
  vcs.removeVetoableChangeListener(vcl);
  }


}
