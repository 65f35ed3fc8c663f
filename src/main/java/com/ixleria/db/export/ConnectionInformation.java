/*
 * Holds the JDBC URL, user name, password and driver class name, and opens database connections
 * from them. getConnection loads the driver class by name, asks DriverManager for a connection and
 * turns auto-commit off, so callers must commit their own work. If the driver is missing or the
 * connection fails, it logs the error and returns null instead of throwing.
 */
package com.ixleria.db.export;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionInformation{
    private static Log log = LogFactory.getLog(ConnectionInformation.class);
    protected String connectionStr;
    protected String userName;
    protected String password;
    protected String driver;

    public ConnectionInformation( String connectionStr, String userName, String password, String driver ) {
        this.connectionStr = connectionStr;
        this.userName = userName;
        this.password = password;
        this.driver = driver;
    }

    public String getConnectionStr() {
        return connectionStr;
    }

    public String getDriver() {
        return driver;
    }

    public String getPassword() {
        return password;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * @return a connection with auto-commit disabled, or null if it could not be opened
     */
    public Connection getConnection() {
        Connection retval = null;

        try {
            // Loading the driver class by name lets it register itself with DriverManager before
            // the connection is requested.
            Class.forName( driver );
            retval = DriverManager.getConnection( connectionStr, userName, password );
            // With auto-commit off, nothing written through this connection is kept until the
            // caller commits.
            retval.setAutoCommit( false );
        }
        catch ( ClassNotFoundException e ) {
            log.error( "Specified database driver can not be found - " + e.getMessage(), e );
        }
        catch ( SQLException e ) {
            log.error( "Error trying to get a database connection - " + e.toString(), e );
        }

        // The result is null after either logged failure, so callers must check it before use.
        return retval;
    }

    public void setConnectionStr( String string ) {
        connectionStr = string;
    }

    public void setDriver( String string ) {
        driver = string;
    }

    public void setPassword( String string ) {
        password = string;
    }

    public void setUserName( String string ) {
        userName = string;
    }
}
