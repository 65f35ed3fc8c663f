/*
 * Declares a type id string and a method producing an instance from a parameter, which may fail
 * with class or instantiation exceptions.
 */
package com.ixleria.beans;

public interface ITypedObject
{
  public String getTypeId();

  public void setTypeId(String typeid);

  public Object getInstance(Object param) throws IllegalAccessException, InstantiationException, ClassNotFoundException;
}
