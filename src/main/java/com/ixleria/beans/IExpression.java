/*
 * Declares a yes-or-no test applied to a single object.
 */
package com.ixleria.beans;

public interface IExpression
{
  public boolean evaluate(Object obj);
}
