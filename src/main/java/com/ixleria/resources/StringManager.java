package com.ixleria.resources;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class  StringManager
implements IStringManager {
  protected ResourceBundle bundle;
  
  public StringManager(String baseName)
  {    
    // E.g. "com.ixleria.naming" loads "com.ixleria.naming.LocalStrings". Throws
    // MissingResourceException when no such bundle exists.
    bundle = ResourceBundle.getBundle(baseName + ".LocalStrings");
  }
  
  /**
   * An unknown key returns the key itself. A null key throws NullPointerException.
   */
  public String getString(String key)
  {
    if (key == null){
        String msg = "key is null";

        throw new NullPointerException(msg);
    }

    String str = null;

    try {
        str = bundle.getString(key);
    } catch (MissingResourceException mre) {
        str = key;
    }

    return (str);

  }

  /**
   * Get a string from the underlying resource bundle and format
   * it with the given set of arguments.
   */
  public String getString(String key, Object ... args) {
      String value = getString(key);
      String result = null;
      // With a null args array the result stays null. An empty array still runs MessageFormat.
      if (args != null) {
          result = MessageFormat.format(value, args);
      } 
      return (result);
  }

  public static synchronized IStringManager getManager(String baseName) {
    return StringManagerFactory.getManager(baseName);
  }
}
