package com.ixleria.resources;

import java.util.Hashtable;

public class StringManagerFactory {

  protected static IStringManagerFactory stringManagerFactory;

  static {
    // Default factory keeps one StringManager per base name. If the constructor throws, nothing is
    // cached.
    stringManagerFactory = new IStringManagerFactory() {

      protected Hashtable managers = new Hashtable();

      public IStringManager getManager(String baseName) {
        IStringManager sm = (IStringManager) managers.get(baseName);
        if (sm == null) {
          sm = new StringManager(baseName);
          managers.put(baseName, sm);
        }
        return sm;
      }
    };
  }

  /**
   * Affects only later getManager calls. Managers already handed out are kept.
   */
  public static void setStringManagerFactory(IStringManagerFactory stringManagerFactory) {
    StringManagerFactory.stringManagerFactory = stringManagerFactory;
  }

  public static IStringManagerFactory getStringManagerFactory() {
    return stringManagerFactory;
  }

  public static synchronized IStringManager getManager(String name) {
    String baseName = name;
    try {
      // a class name is reduced to its package name
      Class.forName(name);
      // E.g. "com.ixleria.naming.JarContext" gives "com.ixleria.naming". Names that do not load
      // are used as given. A loadable name without '.' throws here.
      baseName = name.substring(0, name.lastIndexOf("."));
    } catch (java.lang.ClassNotFoundException e) {
    }
    return stringManagerFactory.getManager(baseName);
  }
}
