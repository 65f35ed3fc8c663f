/*
 * Declares suspend and resume steps, each reporting success as a boolean.
 */
package com.ixleria.beans;

public interface ISuspendable
{
  public boolean suspend();

  public boolean resume();
}
