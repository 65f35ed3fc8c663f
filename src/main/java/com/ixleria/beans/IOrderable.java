/*
 * Declares an order key plus lists of entries to precede and follow.
 */
package com.ixleria.beans;

public interface IOrderable
{
  public java.util.List getPlaceBeforeList();

  public java.util.List getPlaceAfterList();

  public String getOrderKey();
}
