/*
 * Reads every table definition from the database and writes them to one zip archive. The archive
 * holds a properties entry with runtime and connection details first, then one XML entry per
 * table, then any extra files. exportData owns the connection from ConnectionInformation and
 * closes both it and the zip stream. writeTableData, buildRowXML and buildColumnXML build each
 * table's XML level by level, using DBColumn for values and getSpace for tab indentation. Setters
 * and addAdditionalFileToZip only take effect if called before exportData.
 */
package com.ixleria.db.export;

import com.ixleria.io.StreamUtils;
import com.ixleria.util.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exports database content into a zip file, with a descriptor of the database as a whole, and XML files
 * representing database each table
 *
 */
public class DBExporter{

    private static Log log = LogFactory.getLog( DBExporter.class );

    public static String META_INF_FILE_NAME = ".meta.inf";
    
    /***************************
     * BEGIN MEMBERS
     **************************/
    protected ConnectionInformation connectionInfo = null;
    /**
     * Replaced on each export by setTableDefinitions; tables are written in this list's order.
     */
    protected List tableDefinitions = new ArrayList();
    protected File outputDirectory = null;
    /**
     * Written after all table entries, each under its simple file name.
     */
    protected List additionalFilesToZip = new ArrayList();
    protected String outputFileName = null;
    protected String outputFileNamePrefix = "export";
    protected String outputFileNameSuffix = ".zip";
    /**
     * hh is a 12-hour clock, so the trailing a (the AM/PM marker) is what tells a morning run from
     * an afternoon run at the same clock time.
     */
    protected String outputFileNameDatePattern = "_yyyy.MM.dd_hh.mm.ss.a";
    
    /***************************
     * END MEMBERS
     **************************/

    /**
     * @param outputDirectory
     * @param connectionInfo
     */
    public DBExporter( File outputDirectory, ConnectionInformation connectionInfo ) {
        this.connectionInfo = connectionInfo;
        this.outputDirectory = outputDirectory;
        
        // mkdir creates only the last path element, so a missing parent directory makes the
        // constructor throw RuntimeException.
        if ( ! this.outputDirectory.exists() ){
            // first try to create the directory
            boolean created = this.outputDirectory.mkdir();

            if ( ! created ){
                throw new RuntimeException( "Could not create directory. " + this.outputDirectory.getName() );
            }    
        }
    }

    /**
     * @throws SQLException
     * @throws IOException
     */
    public void exportData() throws SQLException, IOException {
        // May be null if the connection could not be opened; the finally block checks for null
        // before closing.
        Connection conn = connectionInfo.getConnection();
        ZipOutputStream zOut = null;
        
        try{
            setTableDefinitions( conn );

            ListIterator tablesIter = this.tableDefinitions.listIterator();
            TableDefinition tableDef = null;
            
            // The name is built only once, so later calls on the same exporter reuse it and
            // overwrite that archive.
            if (this.outputFileName == null){
                SimpleDateFormat dateFormat = new SimpleDateFormat( this.outputFileNameDatePattern );    
                this.outputFileName = this.outputFileNamePrefix + dateFormat.format( new Date() ) + this.outputFileNameSuffix;    
            }
            
            // FileOutputStream replaces any existing file with this name.
            File zipFile = new File( this.outputDirectory, this.outputFileName );
            zOut = new ZipOutputStream( new FileOutputStream( zipFile ) );

            if ( log.isInfoEnabled() ) {
                log.info("Writing data to " + zipFile );
            }
    
            // write out the .inf file to give the zip an
            // implicit versioning
            ZipEntry metaInfEntry = new ZipEntry(META_INF_FILE_NAME);
            // The meta entry always comes first in the archive, ahead of every table entry.
            zOut.putNextEntry(metaInfEntry);
            writeMetaInf(zOut); 
            
            while ( tablesIter.hasNext() ){
                tableDef = (TableDefinition) tablesIter.next();
                
                // put the export into a directory?
                String xmlFileName = tableDef.getName() + ".xml";

                if ( log.isInfoEnabled() ) {
                    log.info("Exporting table " + tableDef.getName() );
                }

                ZipEntry zipEntry = new ZipEntry(xmlFileName);
                // putNextEntry closes the previous entry, so each table's bytes go only into its
                // own entry.
                zOut.putNextEntry(zipEntry);
                
                writeTableData( conn, tableDef, zOut );                
            }

            // add the addiional files to the archive
            ListIterator filesIter = this.additionalFilesToZip.listIterator();
            FileInputStream fIn = null;
            ZipEntry zipEntry = null;
            File file = null;

            while (filesIter.hasNext()){
                file = (File) filesIter.next();
                
                // Opened before the try, so a file that cannot be opened throws straight out, and
                // the outer finally still closes the zip and the connection.
                fIn = new FileInputStream( file );
                
                if ( log.isInfoEnabled() ) {
                    log.info( "Adding " + file.getName() + " to " + zipFile );
                }
                
                try {
                    // Entries are named by simple file name, so two files with the same name, or
                    // one named like a table's XML entry, make ZipOutputStream throw a
                    // duplicate-entry ZipException.
                    zipEntry = new ZipEntry( file.getName() );
                    zOut.putNextEntry(zipEntry);

                    // pipe the file to the zip stream
                    StreamUtils.pipe(fIn, zOut, true, false);
                }
                finally {
                    fIn.close();
                }
            }
        }
        finally{
            // Closing writes the zip's central directory; without it the archive cannot be read.
            if ( zOut != null ){
                zOut.close();
            }
            
            if ( conn != null ){
                try {
                    conn.close();
                }
                catch ( SQLException e ) {
                    // A close failure is only printed, so it does not hide an exception already
                    // thrown from the try block.
                    e.printStackTrace();
                }
            }
        }        
    }
    
    /**
     * Writes key=value lines that Properties.load can read back, as getMetaInfProperties does. A
     * system property that is not set is written as the text null. If application.id is not set,
     * the prefix becomes null followed by a dot.
     */
    protected void writeMetaInf(OutputStream out) throws IOException{
        
        // add the runtime env
        String val = null;
        // The version keys carry the application's prefix, as VersionInfo.parserVersionProperties reads them.
        String prefix = System.getProperty("application.id") + ".";
        String[] keys = {"os.name","os.version","java.runtime.version","java.specification.version", 
            prefix + VersionInfo.DATE, prefix + VersionInfo.VERSION, prefix + VersionInfo.BUILD_NUMBER,
            "application.id"};
        
        for (int k = 0; k < keys.length; k++) {
            val = System.getProperty(keys[k]);
            out.write(buildPropLine(keys[k], val).getBytes());            
        }
        
        // add connection info - the db information
        out.write(buildPropLine("database.jdbcUrl", connectionInfo.getConnectionStr()).getBytes());
        // Only the URL and driver class are recorded; the user name and password are not written
        // to the archive.
        out.write(buildPropLine("database.driverClass", connectionInfo.getDriver()).getBytes());        
    }
    
    /**
     * E.g. key os.name with value Linux gives the line os.name=Linux followed by a newline.
     */
    protected String buildPropLine(String key, String val){
        StringBuffer buf = new StringBuffer();
        
        buf.append(key).append("=").append(val).append("\n"); 
        
        return buf.toString(); 
    }

    /**
     * @param conn
     * @param tableDef
     * @param out
     * @throws SQLException
     */
    protected void writeTableData( Connection conn, TableDefinition tableDef, OutputStream out ) throws SQLException, IOException {
        // Writes the opening table tag, the definition's XML and an opening rows tag first, then
        // one row element per selected row that passes the key filter, then the closing tags.
        ResultSet rs = null;
        PreparedStatement ps = null;

        try {
            StringBuffer tableXML = new StringBuffer();
            tableXML.append( "<table>" ).append( "\n" );
            tableXML.append( tableDef.toXML() );
            tableXML.append( getSpace( 1 ) );
            tableXML.append( "<rows>" ).append( "\n" );            
            out.write( tableXML.toString().getBytes() );
            
            // get the data
            String selectSQL = tableDef.getSelectSQL();
            ps = conn.prepareStatement( selectSQL );
            rs = ps.executeQuery();
            ResultSetMetaData metaData = rs.getMetaData();            
            int colCount = metaData.getColumnCount();
            
    		// Rows are filtered only when highestPk is at least 0 and the table has a key column.
    		// E.g. with highestPk 50, rows with keys 49 and 50 are written and 51 is skipped.
    		int highestPk = tableDef.getHighestPk();
    		ColumnDefinition pkColumnDefinition = tableDef.getPkColumnDefinition();
            // Left at -100 when no filter applies, so -100 <= highestPk holds for highestPk -1 and
            // every row is written.
            int pkVal = -100;

            while ( rs.next() ) {
                if ( highestPk > -1 && pkColumnDefinition != null){
    				// getInt returns 0 for an SQL NULL key, so such a row passes whenever
    				// highestPk is 0 or more.
    				pkVal = rs.getInt( pkColumnDefinition.getName() );
    			}
                
                if ( pkVal <= highestPk ){
                    out.write( buildRowXML( rs, metaData, colCount ).getBytes() );
                }
                else {
    				if (log.isInfoEnabled()) log.info("Skipping row " + pkColumnDefinition.getName() + "=" + pkVal );
    			}
            }
            
            StringBuffer endTableXML = new StringBuffer();
            endTableXML.append( getSpace( 1 ) );
            endTableXML.append( "</rows>" ).append( "\n" );
            endTableXML.append( "</table>" ).append( "\n" );
            
            out.write( endTableXML.toString().getBytes() );
        }
        catch ( SQLException e ) {
            // Logged and rethrown, so exportData's finally still closes the zip and the
            // connection.
            log.error( "Error in writeTableData", e );
            throw e;
        }
        finally {

            // Close failures are only logged, so they do not replace an exception already on its
            // way out.
            try {
                if ( rs != null ) {
					rs.close();
				}
                if ( ps != null ) {
                    ps.close();
                }
            }
            catch ( SQLException e ) {
                log.error( "Error trying to close result set", e );
            }
        }
    }

    /**
     * @param rs
     * @param metaData
     * @param columnCount
     * @return
     */
    protected String buildRowXML( ResultSet rs, ResultSetMetaData metaData, int columnCount ) throws SQLException {
        // Row tags are indented two tabs, between the rows tag at one tab and the columns at
        // three.
        StringBuffer xml = new StringBuffer();

        xml.append( getSpace( 2 ) );
        xml.append( "<row>" ).append( "\n" );

        // JDBC column indexes start at 1, so the loop runs from 1 to columnCount inclusive.
        for ( int i = 1; i <= columnCount; i++ ) {
            xml.append( buildColumnXML( rs, metaData, i ) );
        }

        xml.append( getSpace( 2 ) );
        xml.append( "</row>" ).append( "\n" );        

        return xml.toString();
    }

    /**
     * @param rs
     * @param metaData
     * @param i
     * @return
     */
    protected String buildColumnXML( ResultSet rs, ResultSetMetaData metaData, int i ) throws SQLException {
        // DBColumn stores null as an empty value and a Timestamp as epoch milliseconds, which is
        // the form DBColumn.getValueObject reads back.
        DBColumn dbColumn = new DBColumn();        
        dbColumn.setName( metaData.getColumnName( i ) );
        dbColumn.setValueObject( rs.getObject( i ) );
      
        return dbColumn.toXML();
    }

    /**
     * @param conn
     * @throws SQLException
     */
    protected void setTableDefinitions( Connection conn ) throws SQLException {
        this.tableDefinitions = TableDefinition.buildTableDefinitions( conn );
    }

    /**
     * Returns num tab characters, e.g. getSpace(3) gives three tabs; 0 or a negative count gives
     * "".
     */
    public static String getSpace( int num ) {
        StringBuffer retval = new StringBuffer();

        for ( int i = 0; i < num; i++ ) {
			retval.append( "\t" );
		}

        return retval.toString();
    }

    /**
     * @param zFile
     * @return
     * @throws IOException
     */
    public static Properties getMetaInfProperties(ZipFile zFile) throws IOException{
        // get the meta inf information
        ZipEntry metaInfEntry = zFile.getEntry( DBExporter.META_INF_FILE_NAME );                    
        // Reads the entry that writeMetaInf put at the start of the archive.
        InputStream metaIn = zFile.getInputStream( metaInfEntry );
        Properties metaInfProps = new Properties();
        try {
            metaInfProps.load(metaIn);
        }
        finally {
            metaIn.close();
        }
        
        return metaInfProps;
    }
    
    /**
     * @param string
     * @return
     */
    public static String nullToEmptyString( String string ) {
        // E.g. null gives "" and "abc" stays "abc".
        String retval = string;

        if ( string == null ) {
			retval = "";
		}

        return retval;
    }

    /**
     * @param file
     */
    public void addAdditionalFileToZip( File file ) {
        // Files are added to the archive in call order and are opened only when exportData runs,
        // so a missing file fails then.
        this.additionalFilesToZip.add( file );
    }

    /**
     * @param outputFileName
     */
    public void setOutputFileName( String outputFileName ) {
        // A name set here is used as given, and the prefix, date pattern and suffix are ignored.
        this.outputFileName = outputFileName;
    }

    /**
     * @param outputFileNameDatePattern
     */
    public void setOutputFileNameDatePattern( String outputFileNameDatePattern ) {
        // The pattern is used only when no output file name has been set or built yet.
        this.outputFileNameDatePattern = outputFileNameDatePattern;
    }

    /**
     * @param outputFileNamePrefix
     */
    public void setOutputFileNamePrefix( String outputFileNamePrefix ) {
        this.outputFileNamePrefix = outputFileNamePrefix;
    }

    /**
     * @param outputFileNameSuffix
     */
    public void setOutputFileNameSuffix( String outputFileNameSuffix ) {
        this.outputFileNameSuffix = outputFileNameSuffix;
    }
}
