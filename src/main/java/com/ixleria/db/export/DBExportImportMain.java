/*
 * Command-line entry point that reads JDBC settings from a properties file and runs an import or
 * an export. main checks the argument count, copies database.jdbcUrl, database.user,
 * database.password and database.driverClass into a ConnectionInformation, and then picks
 * runImport or runExport from the first argument, ignoring case. printUsage stops the JVM: it
 * exits with status 0 for bad arguments and status 1 after any exception.
 */
package com.ixleria.db.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Properties;

public class DBExportImportMain {

    public static void main(String[] args) {

        try {
            // printUsage calls System.exit, so with fewer than three arguments args[0] is never
            // read.
            if ( args.length < 3 )
            	printUsage( 0 );

            String mode = args[0];
            String connectionPropertiesFileName = args[1];

            Properties props = new Properties();
            // A missing file throws FileNotFoundException, which the catch below reports, ending
            // with status 1.
            FileInputStream propsIn = new FileInputStream( connectionPropertiesFileName );
            try {
                props.load( propsIn );
            }
            finally {
                // Closed in finally so the file handle is released even if load throws.
                propsIn.close();
            }

            String connectionStr = props.getProperty("database.jdbcUrl");
            String userName = props.getProperty("database.user");
            String password = props.getProperty("database.password");
            String driver = props.getProperty("database.driverClass");

            // Only the password gets a default; a missing URL, user or driver key stays null and
            // is passed on as is.
            if ( password == null ) {
				password = "";
			}

            ConnectionInformation connectionInfo = new ConnectionInformation( connectionStr, userName, password, driver );

            // The mode must be import or export, in any case; any other word prints usage and
            // exits with status 0.
            if ( mode.equalsIgnoreCase( "import" ) ) {
				runImport( args, connectionInfo );
			}
            else if ( mode.equalsIgnoreCase( "export" ) ) {
				runExport( args, connectionInfo );
			}
            else {
				printUsage( 0 );
			}

        }
        catch ( Exception e ) {
            e.printStackTrace();
            // A failed run ends with status 1, so callers do not take it for a success.
            printUsage( 1 );
        }
    }

    /**
     * Prints the command line usage and exits with the given status.
     */
    private static void printUsage( int status ) {
        System.out.println( "USAGE" );
        System.out.println( "  java DBExportImportMain import connection-prop-file zip-file [drop-constraints-file] [add-constraints-file]" );
        System.out.println( "  or" );
        System.out.println( "  java DBExportImportMain export connection-prop-file output-path" );
        System.out.println( "  " );
        System.out.println( "  connection-prop-file: should point to a properties file that contains" );
        System.out.println( "      database.driverClass" );
        System.out.println( "      database.jdbcUrl" );
        System.out.println( "      database.user" );
        System.out.println( "      database.password" );
        System.out.println( "  " );
        System.out.println( "  output-path: where the export file will go " );
        System.out.println( "  " );
        System.out.println( "  zip-file: the file to import " );
        System.out.println( "  " );
        System.out.println( "  drop-constraints-file: the ddl file to drop database constraints" );
        System.out.println( "  " );
        System.out.println( "  add-constraints-file: the ddl file to add database constraints" );

        // Ends the JVM here, so no caller code runs after printUsage.
        System.exit( status );
    }

    private static void runImport( String[] args, ConnectionInformation connectionInfo ) throws Exception {
        // For import, the third argument is the zip archive to read.
        String inputFileName = args[ 2 ];

        DBImporter importer = new DBImporter( inputFileName, connectionInfo );
        // The constraint files are used only with exactly five arguments; with four, the fourth is
        // ignored.
        if ( args.length == 5 ) {
			importer.setDropConstraintsFile( new File( args[ 3 ] ) );
			importer.setAddConstraintsFile( new File( args[ 4 ] ) );
        }
        importer.importData();
    }

    private static void runExport( String[] args, ConnectionInformation connectionInfo ) throws SQLException, IOException {
        String outputPath = args[ 2 ];
        // The path names a directory; DBExporter creates it if needed and picks the zip file name
        // itself.
        File outputFileDestination = new File( outputPath );

        DBExporter exporter = new DBExporter( outputFileDestination, connectionInfo );
        exporter.exportData();
    }
}
