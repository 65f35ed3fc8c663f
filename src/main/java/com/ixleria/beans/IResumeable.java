/*
 * Declares a resume step that reports success as a boolean.
 */
package com.ixleria.beans;

public interface IResumeable
{
  public boolean resume();
}
