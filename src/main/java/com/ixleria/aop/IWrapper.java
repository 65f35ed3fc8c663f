/*
 * Declares a target object that a wrapping holder can be given and return.
 */
package com.ixleria.aop;

public interface IWrapper
{
  public void setTarget(Object target);

  public Object getTarget();
}
