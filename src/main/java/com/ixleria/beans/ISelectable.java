/*
 * Declares a boolean selected flag that can be read and set.
 */
package com.ixleria.beans;

public interface ISelectable
{
  public boolean isSelected();

  public void setSelected(boolean selected);
}
