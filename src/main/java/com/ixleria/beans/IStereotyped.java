/*
 * Declares stereotype names that can be added, tested, replaced as a list and read.
 */
package com.ixleria.beans;

public interface IStereotyped
{
  public void addStereotype(String name);

  public boolean isStereotype(String name);

  public void setStereotypes(java.util.List names);

  public java.util.List getStereotypes();
}
