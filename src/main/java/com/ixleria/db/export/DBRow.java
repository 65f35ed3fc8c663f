/*
 * Holds one imported row's DBColumn values in insertion order, which insertRow uses as bind
 * positions.
 */
package com.ixleria.db.export;

import java.util.ArrayList;
import java.util.List;

public class DBRow {

  protected List columns = new ArrayList();

  public DBRow() {
  }

  public void addColumn(DBColumn col) {
    columns.add(col);
  }

  public List getColumns() {
    return columns;
  }
  
  public String toString() {
    return columns.toString();
  }
}
