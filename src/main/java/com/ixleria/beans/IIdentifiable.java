/*
 * Declares a string identifier that can be read and replaced.
 */
package com.ixleria.beans;

public interface IIdentifiable
{
  public String getOid();

  public void setOid(String oid);
}
