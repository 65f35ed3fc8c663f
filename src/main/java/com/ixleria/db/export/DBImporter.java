/*
 * Loads an export zip back into a database: the constructors read the archive's meta-inf
 * properties and version. importData then optionally rewrites the zip with a transformer chosen by
 * version, opens the connection, runs drop-constraint SQL, parses every .xml entry and runs
 * add-constraint SQL. Parsing uses Apache Commons Digester, which calls back into this object:
 * setCurrentTableDefinition records the table each file describes, and insertRow writes each row
 * using that definition. insertRow and executeSQL share the connection field, so both only work
 * while importData holds it open.
 */
package com.ixleria.db.export;

import com.ixleria.util.VersionInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

public class DBImporter {
  private static Log importLogger = LogFactory.getLog(DBImporter.class);
  
  /**
   * Supplies the target connection and the driver class that executeContraintSQL compares with the
   * exporting driver.
   */
  protected ConnectionInformation connectionInfo = null;

  /**
   * Set by the Digester when each tableDef element closes and read by insertRow, so a file's rows
   * must come after its table definition.
   */
  protected TableDefinition currentTableDefinition = null;

  /**
   * Opened at the start of importData and closed in its finally block; insertRow and executeSQL
   * commit on it directly.
   */
  protected Connection connection = null;

  /**
   * importData may replace this with a transformer's output, and findInZip and the data loop read
   * whichever zip is current.
   */
  protected ZipFile zipFile = null;

  /**
   * When set, this file's SQL runs instead of the drop-constraints zip entry, whatever drivers
   * were used.
   */
  protected File dropConstraintsFile = null;
  
  protected File addConstraintsFile = null;
  
  /**
   * Read once at construction from the zip as given; its database.driverClass entry names the
   * exporting driver.
   */
  protected Properties metaInfProps = null;

  protected VersionInfo versionInfo = null;
  
  /**
   * Sorted in place each time findImportTransformer runs, so transformers can be registered in any
   * order.
   */
  protected List importTransformers = new ArrayList();
  
  protected String dropContraintsZipEntryName = "drop_constraints.ddl";
  
  protected String addContraintsZipEntryName = "add_constraints.ddl";
  
  public DBImporter(ZipFile zipFile, ConnectionInformation connectionInfo)
      throws IOException {
    this.connectionInfo = connectionInfo;
    this.zipFile = zipFile;
    initialize();
  }

  /**
   * The ZipFile constructor throws ZipException when the file is not a zip archive.
   */
  public DBImporter(File file, ConnectionInformation connectionInfo)
      throws ZipException, IOException {
    this.connectionInfo = connectionInfo;
    this.zipFile = new ZipFile(file);
    initialize();
  }

  public DBImporter(String filename, ConnectionInformation connectionInfo)
      throws IOException {
    this.connectionInfo = connectionInfo;
    this.zipFile = new ZipFile(filename);
    initialize();
  }

  /**
   * Both fields keep what is read here, even if importData later swaps in a transformed zip.
   */
  protected void initialize() throws IOException {
    metaInfProps = DBExporter.getMetaInfProperties(zipFile);
    versionInfo = VersionInfo.parserVersionProperties(metaInfProps);
  }

  /**
   * Steps run in a fixed order: constraints are dropped before any row is inserted and added back
   * only after every data file has loaded. An exception from any step is logged and rethrown, so
   * the later steps do not run.
   */
  public void importData() throws Exception {
    ZipEntry entry = null;
    InputStream is = null;
    // At most one transformer is applied, and it runs before the connection opens, so every later
    // zip read uses its output.
    IImportTransformer importTransformer = findImportTransformer();
    if (importTransformer != null) {
      if (importLogger.isInfoEnabled()) {
        importLogger.info("Transforming zip file with " + importTransformer.getClass().getName());
      }
      zipFile = importTransformer.transform(zipFile);
    }
    try {
      connection = connectionInfo.getConnection();
      dropConstraints();
      entry = null;
      if (importLogger.isInfoEnabled()) {
        importLogger.info("Extracting data files from " + zipFile.getName());
      }
      Enumeration entries = zipFile.entries();
      is = null;
      // Entries are handled in the zip's own order; each data entry gets a fresh Digester parse
      // but shares currentTableDefinition and the connection.
      while (entries.hasMoreElements()) {
        entry = (ZipEntry) entries.nextElement();
        if (isEntryATableDataFile(entry)) {
          is = zipFile.getInputStream(entry);
          if (importLogger.isInfoEnabled()) {
            importLogger.info("Importing data from " + entry.getName());
          }
          parseInput(is);
          is.close();
        }
      }
      addConstraints();
    } catch (Exception e) {
      importLogger.error("Error importing data files", e);
      throw e;
    } finally {
      if (is != null) {
        is.close();
      }
      // This block also runs after a failure, so work not yet committed is committed before the
      // connection closes.
      if (connection != null) {
      	connection.commit();
        connection.close();
      }
    }
  }

  /**
   * Only names ending in lowercase .xml count, so the .ddl constraint entries and a name like
   * data.XML are skipped; a null entry gives false.
   */
  protected boolean isEntryATableDataFile(ZipEntry entry) {
    if (entry != null && entry.getName().endsWith(".xml")) {
      return true;
    }
    return false;
  }

  /**
   * Digester rules keyed by element path: each tableDef becomes a TableDefinition filled from its
   * attributes, with column and constraint children added to it. Each rows/row becomes a DBRow
   * whose column children take their attributes and body text. Because this importer sits at the
   * bottom of the stack, the set-next rules on tableDef and row call setCurrentTableDefinition and
   * insertRow here when the closing tag is reached.
   */
  protected void parseInput(InputStream is) throws IOException, SAXException {
    Digester digester = new Digester();
    // The Digester loads the definition classes through the class loader that loaded this class.
    digester.setClassLoader(getClass().getClassLoader());
    digester.push(this);
    // create the tableDef object
    digester.addObjectCreate("*/tableDef", TableDefinition.class);
    digester.addSetProperties("*/tableDef");
    // create the columnDefinition object
    digester.addObjectCreate("*/tableDef/columns/column",
        ColumnDefinition.class);
    digester.addSetProperties("*/tableDef/columns/column");
    digester.addSetNext("*/tableDef/columns/column", "addColumnDefinition");
    // create the constraintDefinition object
    digester.addObjectCreate("*/tableDef/constraints/constraint",
        ConstraintDefinition.class);
    digester.addSetProperties("*/tableDef/constraints/constraint");
    digester.addSetNext("*/tableDef/constraints/constraint",
        "addConstraintDefinition");
    // call setCurrentTableDefinition with the current tableDef and its subnodes
    digester.addSetNext("*/tableDef", "setCurrentTableDefinition");
    // handle the rows
    digester.addObjectCreate("*/rows/row", DBRow.class);
    digester.addObjectCreate("*/rows/row/column", DBColumn.class);
    // A parameter count of 0 passes the element's body text to setValue.
    digester.addCallMethod("*/rows/row/column", "setValue", 0);
    digester.addSetProperties("*/rows/row/column");
    digester.addSetNext("*/rows/row/column", "addColumn");
    // call insertRow with the current row and its subnodes
    digester.addSetNext("*/rows/row", "insertRow");
    // parse
    digester.parse(is);
  }

  protected void dropConstraints() throws IOException, SQLException {
    executeContraintSQL("Dropping", dropConstraintsFile, dropContraintsZipEntryName);
  }

  protected void addConstraints() throws IOException, SQLException {
    executeContraintSQL("Adding", addConstraintsFile, addContraintsZipEntryName);
  }

  /**
   * An explicit file always wins. Otherwise the named zip entry is used only when the target
   * driver class equals the database.driverClass recorded at export, and a missing entry skips the
   * step. For example, with no file set, differing driver classes or a null on either side throw.
   */
  protected void executeContraintSQL(String operation, File contraintFile, String contraintFileName) throws IOException, SQLException {
    if (contraintFile != null) {
      if (importLogger.isInfoEnabled()) {
        importLogger.info(operation + " constraints using file: " + contraintFile);
      }
      executeSQL(contraintFile);
    } else {
      String targetDriver = connectionInfo.getDriver();
      String sourceDriver = metaInfProps.getProperty("database.driverClass");
      if (targetDriver != null && sourceDriver != null &&
      		targetDriver.equals(sourceDriver))
      {
        ZipEntry entry = findInZip(contraintFileName);
        if (entry != null) {
          if (importLogger.isInfoEnabled()) {
            importLogger.info(operation + " constraints using zip entry: " + contraintFileName);
          }
          executeSQL(zipFile.getInputStream(entry));
        }
      } else {
        throw new RuntimeException("You must set an Add and Drop " +
            "constraint file since you are importing into a different " +
            "database than you exported from. Exported from " + sourceDriver
            + " importing to " + targetDriver);
      }
    }
  }
  
  /**
   * Scans the current zip for an exact, case-sensitive name match and returns null when no entry
   * has that name.
   */
  protected ZipEntry findInZip(String entryName) {
    Enumeration entries = zipFile.entries();
    ZipEntry tmpEntry = null;
    while (entries.hasMoreElements()) {
      tmpEntry = (ZipEntry)entries.nextElement();
      if (entryName.equals(tmpEntry.getName())) {
        return tmpEntry;
      }
    }
    return null;
  }

  /**
   * Binds the row's columns to placeholders 1, 2, 3 in the row's own order, while getInsertSQL
   * lists columns in definition order, so a row's columns must appear in that order. Each value is
   * converted and bound with its column definition's JDBC type code, found by case-insensitive
   * name. Every row gets a new statement and its own commit.
   */
  public void insertRow(DBRow row) throws SQLException {
    TableDefinition table = this.currentTableDefinition;
    if (importLogger.isDebugEnabled()) {
      importLogger.debug("Inserting into " + table.getName() + ": " + row);
    }
    PreparedStatement pstmt = connection.prepareStatement(table
        .getInsertSQL());
    ListIterator entries = row.getColumns().listIterator();
    DBColumn dbColumn = null;
    ColumnDefinition columnDef = null;
    Object value = null;
    int index = 0;
    while (entries.hasNext()) {
      dbColumn = (DBColumn) entries.next();
      columnDef = table.getColumnDefinitionByName(dbColumn.getName());
      value = dbColumn.getValueObject(columnDef.getType());
      index++;
      pstmt.setObject(index, value, columnDef.getType());
    }
    int rowsUpdated = pstmt.executeUpdate();
    // A failure ends the whole import, whose connection then closes its statements.
    pstmt.close();
    // Zero affected rows counts as failure even though executeUpdate did not throw.
    if (rowsUpdated < 1) {
      throw new SQLException("Unable to insert into " + table.getName()
          + ": " + row);
    }
    connection.commit();
  }

  protected void executeSQL(File file) throws IOException, SQLException {
    executeSQL(new FileInputStream(file));
  }
  
  /**
   * Each line is sent as one complete statement, so a statement split over lines runs in pieces. A
   * failing line is logged as a warning and skipped, and the finally block commits and closes
   * whether or not reading fails.
   */
  protected void executeSQL(InputStream is) throws SQLException,IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(is));
    String sqlLine = null;
    Statement stmt = this.connection.createStatement();
    try {
      while ((sqlLine = in.readLine()) != null) {
        if (importLogger.isInfoEnabled()) {
          importLogger.info("Excuting SQL: " +sqlLine);
        }
        try {
          stmt.executeUpdate(sqlLine);
        } catch (SQLException e) {
          importLogger.warn("Error executing line: " + sqlLine, e);
        }
      }
    } finally {
      connection.commit();
      stmt.close();
      in.close();
    }
  }

  public void addImportTransformer(IImportTransformer transformer) {
    importTransformers.add(transformer);
  }
  
  /**
   * Sorts the list by version, then returns the first transformer whose version is greaterThan or
   * equals the archive's, or null when none qualifies.
   */
  protected IImportTransformer findImportTransformer() {
    IImportTransformer transformer = null;
    Collections.sort(importTransformers,new TransformerComparator());
    ListIterator entries = importTransformers.listIterator();
    IImportTransformer current = null;
    while (entries.hasNext()) {
        current = (IImportTransformer)entries.next();
        if (current.getVersionInfo().greaterThan(versionInfo) ||
            current.getVersionInfo().equals(versionInfo))
        {
          transformer = current;
          break;
        }
    }
    return transformer; 
  }
  
  /**
   * Called by the Digester when a tableDef element closes; later rows go into this table until the
   * next tableDef.
   */
  public void setCurrentTableDefinition(TableDefinition aCurTableDef) {
    this.currentTableDefinition = aCurTableDef;
  }
  
  /**
   * A file set here replaces the add-constraints zip entry regardless of drivers.
   */
  public void setAddConstraintsFile(File addConstraintsFile) {
    this.addConstraintsFile = addConstraintsFile;
  }
  
  public void setDropConstraintsFile(File dropConstraintsFile) {
    this.dropConstraintsFile = dropConstraintsFile;
  }
  
  public void setAddContraintsZipEntryName(String addContraintsZipEntryName) {
    this.addContraintsZipEntryName = addContraintsZipEntryName;
  }
  
  public void setDropContraintsZipEntryName(String dropContraintsZipEntryName) {
    this.dropContraintsZipEntryName = dropContraintsZipEntryName;
  }
  
  /**
   * Compares two ImportTransformers based on version so they are in the correct order  
   */
  class TransformerComparator implements Comparator {
  	
  	/**
	 * Compares its two arguments for order.  Returns a negative integer, zero, or a
	 * positive integer as the first argument is less than, equal to, or greater than
	 * the second.
	 *
	 * @param o1 the first object to be compared.
	 * @param o2 the second object to be compared.
	 * @return a negative integer, zero, or a positive integer as the
	 * 	       first argument is less than, equal to, or greater than the
	 *	       second.
	 * @throws ClassCastException the arguments cannot be compared by this
	 * 	       comparator.
	 **/
	public int compare(Object o1, Object o2) {
      try {
        IImportTransformer transformer1 = (IImportTransformer)o1;
        IImportTransformer transformer2 = (IImportTransformer)o2;
		// A null transformer or null version on either side compares as equal, and the stable sort
		// leaves such elements in their relative order.
		if (transformer1 != null && transformer2 != null) {
          VersionInfo info1 = transformer1.getVersionInfo();
          VersionInfo info2 = transformer2.getVersionInfo();
		  if (info1 != null && info2 != null) {
		    return VersionInfo.compare(info1, info2);
		  }
		}
	  } catch (RuntimeException e) {
        // Logged here with its stack trace because the exception thrown next does not carry it as
        // a cause.
        importLogger.error("Error in compare method - " + e.toString(), e);
	    throw new RuntimeException("Error in compare method");
	  }
		
	  return 0;
    }
  }
  
}
