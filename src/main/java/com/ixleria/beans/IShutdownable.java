/*
 * Declares a shutdown step that reports success as a boolean.
 */
package com.ixleria.beans;

public interface IShutdownable
{
  public boolean shutdown();
}
