/*
 * Describes one table: catalog, schema, name, type, remarks, column and constraint definitions,
 * and the highest value of a single integer primary key. buildTableDefinitions fills these from
 * JDBC metadata plus a max query, and toXML writes them as the tableDef element that parseInput
 * reads back. On import the Digester builds one through the no-argument constructor and setters,
 * and getInsertSQL and getColumnDefinitionByName then drive row inserts. The insert statement is
 * built once and cached, so it holds only the columns present at its first call.
 */
package com.ixleria.db.export;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.ixleria.xml.XmlUtils;

public class TableDefinition {
  private static Log tableLogger = LogFactory.getLog(TableDefinition.class);
  
  protected String dbName;

  protected String schema;

  protected String name;

  protected String type;

  protected String description;

  protected List columnDefinitions = new ArrayList();

  protected List constraintDefinitions = new ArrayList();
  
  /**
   * Stays -1 unless a single-column integer key is found. An empty table then gets 0, because
   * getInt returns 0 for the SQL NULL that max gives on no rows.
   */
  protected int highestPk = -1;

  /**
   * Filled once by getInsertSQL and never reset, so columns added after the first call are left
   * out.
   */
  protected String insertSQL = null;

  public TableDefinition(String dbName, String schema, String name,
      String type, String description) {
    this.dbName = dbName;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.description = description;
  }

  public TableDefinition() {
  }

  /**
   * Example: a table named ORDERS gives SELECT * FROM ORDERS; the name is used as is, with no
   * schema or quoting.
   */
  public String getSelectSQL() {
    StringBuffer sql = new StringBuffer();
    sql.append("SELECT * FROM ").append(this.name);
    return sql.toString();
  }

  /**
   * Returns the one column flagged as primary key, or null when none is flagged or two or more
   * are, so a composite key is handled like no key.
   */
  public ColumnDefinition getPkColumnDefinition() {
    ListIterator entries = columnDefinitions.listIterator();
    ColumnDefinition columnDef = null;
    ColumnDefinition tmpColDef = null;
    while (entries.hasNext()) {
      tmpColDef = (ColumnDefinition) entries.next();
      if (tmpColDef.isPrimaryKey) {
        if (columnDef != null) {
          // more than one column composites the primary key - return null
          return null;
        }
        columnDef = tmpColDef;
      }
    }
    return columnDef;
  }

  public String getSelectHighestPkSQL() {
    ColumnDefinition columnDef = getPkColumnDefinition();
    // Only an integer key is read back with getInt; a table with any other key exports every row.
    if (columnDef != null && (columnDef.getType() == Types.INTEGER || columnDef.getType() == Types.SMALLINT
        || columnDef.getType() == Types.TINYINT || columnDef.getType() == Types.BIGINT)) {
      StringBuffer sql = new StringBuffer();
      // For a key column ID on table ORDERS this builds SELECT max(ID) FROM ORDERS.
      sql.append("SELECT max(").append(columnDef.getName()).append(") FROM ")
          .append(this.name);
      return sql.toString();
    } else {
      // no single-column integer primary key
      return null;
    }
  }

  /**
   * Example: columns A and B on table T give INSERT INTO T (A, B) VALUES (?,?); with no columns
   * the result is INSERT INTO T () VALUES ().
   */
  public String getInsertSQL() {
    if (this.insertSQL == null) {
      String[] columnNames = new String[columnDefinitions.size()];
      ListIterator iter = columnDefinitions.listIterator();
      int i = 0;
      while (iter.hasNext()) {
        ColumnDefinition element = (ColumnDefinition) iter.next();
        columnNames[i] = element.getName();
        i++;
      }
      this.insertSQL = buildInsertSQL(this.name, columnNames);
    }
    return this.insertSQL;
  }

  /**
   * Names match regardless of case; the first match is returned, and null when the table has no
   * such column.
   */
  public ColumnDefinition getColumnDefinitionByName(String colName) {
    ListIterator iter = this.columnDefinitions.listIterator();
    ColumnDefinition element = null;
    while (iter.hasNext()) {
      element = (ColumnDefinition) iter.next();
      if (element.getName().equalsIgnoreCase(colName)) {
        return element;
      }
    }
    return null;
  }

  /**
   * These element and attribute names are the paths parseInput matches, and each attribute maps to
   * a setter through its set-properties rules. highestPk is not written, so an imported definition
   * keeps -1.
   */
  public String toXML() {
    int spaces = 1;
    StringBuffer xml = new StringBuffer();
    xml.append(DBExporter.getSpace(spaces));
    xml.append("<tableDef ").append("name=\"").append(XmlUtils.toXML(this.name)).append("\" ");
    xml.append("dbName=\"").append(XmlUtils.toXML(this.dbName))
        .append("\" ");
    xml.append("schema=\"").append(
        XmlUtils.toXML(this.schema)).append("\" ");
    xml.append("type=\"").append(XmlUtils.toXML(this.type))
        .append("\" ");
    xml.append("description=\"").append(
        XmlUtils.toXML(this.description)).append("\">").append(
        "\n");
    ListIterator iter = this.columnDefinitions.listIterator();
    ColumnDefinition colDef = null;
    xml.append(DBExporter.getSpace(spaces+1));
    xml.append("<columns>").append("\n");
    while (iter.hasNext()) {
      colDef = (ColumnDefinition) iter.next();
      xml.append(colDef.toXML()).append("\n");
    }
    xml.append(DBExporter.getSpace(spaces+1));
    xml.append("</columns>").append("\n");
    iter = this.constraintDefinitions.listIterator();
    ConstraintDefinition consDef = null;
    xml.append(DBExporter.getSpace(spaces+1));
    xml.append("<constraints>").append("\n");
    while (iter.hasNext()) {
      consDef = (ConstraintDefinition) iter.next();
      xml.append(consDef.toXML()).append("\n");
    }
    xml.append(DBExporter.getSpace(spaces+1));
    xml.append("</constraints>").append("\n");
    xml.append(DBExporter.getSpace(spaces));
    xml.append("</tableDef>").append("\n");

    return xml.toString();
  }

  public String toString() {
    return toXML();
  }

  public void addColumnDefinition(ColumnDefinition column) {
    this.columnDefinitions.add(column);
  }

  public List getColumnDefinitions() {
    return columnDefinitions;
  }

  public void addConstraintDefinition(ConstraintDefinition constraint) {
    this.constraintDefinitions.add(constraint);
  }

  public List getConstraintDefinitions() {
    return constraintDefinitions;
  }

  public String getDbName() {
    return dbName;
  }

  public String getDescription() {
    return description;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public void setDbName(String dbName) {
    this.dbName = dbName;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setSchema(String schema) {
    this.schema = schema;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setType(String type) {
    this.type = type;
  }

  protected String buildInsertSQL(String tableName, String[] columns) {
    StringBuffer sql = new StringBuffer("INSERT INTO ");
    sql.append(tableName).append(" (");
    sql.append(getColumnStr(columns)).append(") VALUES (");
    sql.append(getQuestionMarkStr(columns)).append(")");
    return sql.toString();
  }

  /**
   * Joins names with a comma and a space, while getQuestionMarkStr joins its placeholders with a
   * bare comma, one per name.
   */
  protected String getColumnStr(String[] columns) {
    StringBuffer colList = new StringBuffer();
    for (int i = 0; i < columns.length; i++) {
      colList.append(columns[i]);
      if (i < columns.length - 1) {
        colList.append(", ");
      }
    }
    return colList.toString();
  }

  protected String getQuestionMarkStr(String[] columns) {
    StringBuffer qmList = new StringBuffer();
    for (int i = 0; i < columns.length; i++) {
      qmList.append("?");
      if (i < columns.length - 1) {
        qmList.append(",");
      }
    }
    return qmList.toString();
  }
  
  public int getHighestPk() {
    return highestPk;
  }
  
  public void setHighestPk(int highestPk) {
    this.highestPk = highestPk;
  }
  
  /**
   * Four passes in a required order: list every TABLE-type object, read each table's columns, mark
   * primary-key columns, then run the max query for tables with a single integer key. Key marking
   * looks up the columns read earlier by name, and the max query depends on that marking.
   */
  public static List buildTableDefinitions(Connection connection) throws SQLException {
    ResultSet rs = null;
    List myTableDefinitions = new ArrayList();
    try {
      DatabaseMetaData dbmd = connection.getMetaData();
      // Null catalog, schema and name arguments place no restriction, so every table the driver
      // reports is listed.
      rs = dbmd.getTables(null, null, null, new String[] { "TABLE" });
      String tableDbName = null;  
      String tableSchema = null;  
      String tableName = null;    
      String tableType = null;   
      String tableDescription = null;
      ColumnDefinition colDef = null;
      
      if (tableLogger.isDebugEnabled()) {
        tableLogger.debug("Setting Table Definitions");
      }
      while (rs.next()) {
        tableDbName = rs.getString("TABLE_CAT");
        tableSchema = rs.getString("TABLE_SCHEM");
        tableName = rs.getString("TABLE_NAME");
        tableType = rs.getString("TABLE_TYPE");
        tableDescription = rs.getString("REMARKS");
        myTableDefinitions.add(new TableDefinition(tableDbName, tableSchema,
            tableName, tableType, tableDescription));
      }
      rs.close();
      
      if (tableLogger.isDebugEnabled()) {
        tableLogger.debug("Setting Column Definitions");
      }
      
      ListIterator entries = myTableDefinitions.listIterator();
      TableDefinition tableDef = null;
      while (entries.hasNext()) {
        tableDef = (TableDefinition) entries.next();
        rs = dbmd.getColumns(tableDef.getDbName(), tableDef.getSchema(), 
            tableDef.getName(), null);
        while (rs.next()) {
          colDef = new ColumnDefinition();
          colDef.setName(rs.getString("COLUMN_NAME"));
          // DATA_TYPE is a java.sql.Types code; insertRow later passes it to setObject as the
          // target type.
          colDef.setType(rs.getInt("DATA_TYPE"));
          colDef.setTypeName(rs.getString("TYPE_NAME"));
          colDef.setSize(rs.getInt("COLUMN_SIZE"));
          colDef.setRemarks(rs.getString("REMARKS"));
          tableDef.addColumnDefinition(colDef);
        }
        rs.close();
      }
      entries = myTableDefinitions.listIterator();
      while (entries.hasNext()) {
        tableDef = (TableDefinition) entries.next();
        rs = dbmd.getPrimaryKeys(tableDef.getDbName(), tableDef.getSchema(), tableDef.getName());
        ColumnDefinition col = null;
        while (rs.next()) {
          // The key column is looked up case-insensitively among the columns read in the previous
          // pass.
          col = tableDef.getColumnDefinitionByName(rs
              .getString("COLUMN_NAME"));
          col.setPrimaryKey(true);
        }
        rs.close();
      }
      
      // get the highest pk values
      entries = myTableDefinitions.listIterator();
      while (entries.hasNext()) {
        tableDef = (TableDefinition)entries.next();
        String sql = tableDef.getSelectHighestPkSQL();
        if (sql != null) {
          Statement statement = connection.createStatement();
          try {
            rs = statement.executeQuery(sql);
            // A max query returns a single row, so this loop sets the value once.
            while (rs.next()) {
              tableDef.setHighestPk(rs.getInt(1));
            }
            rs.close();
          } finally {
            statement.close();
          }
        }
      }
      
    } catch (SQLException e) {
      tableLogger.error("Error in setTableDefinitions", e);
      throw e;
    } finally {
      // The result set may already be closed here; closing a closed JDBC result set has no effect.
      try {
        if (rs != null)
          rs.close();
      } catch (SQLException cle) {
      	tableLogger.error("Error trying to close result set", cle);
      }
    }
    return myTableDefinitions;
  }
}
