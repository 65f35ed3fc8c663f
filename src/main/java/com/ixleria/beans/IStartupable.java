/*
 * Declares a startup step that reports success as a boolean.
 */
package com.ixleria.beans;

public interface IStartupable
{
  public boolean startup();
}
