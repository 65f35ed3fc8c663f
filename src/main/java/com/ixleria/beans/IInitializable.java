/*
 * Declares an init step that reports success as a boolean.
 */
package com.ixleria.beans;

public interface IInitializable
{
  public boolean init();
}
