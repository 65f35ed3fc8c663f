/*
 * Declares how a string manager is obtained for a base name.
 */
package com.ixleria.resources;

public interface IStringManagerFactory {

  public IStringManager getManager(String baseName);
  
}
