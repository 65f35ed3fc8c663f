/*
 * Holds one column's name and its value, kept as a string, and converts between JDBC objects and
 * that string. setValueObject stores null as the empty string and a Timestamp as its epoch
 * milliseconds. getValueObject reverses this for a java.sql.Types code. toXML writes the column as
 * an indented element, with the value passed through XmlUtils.toXML.
 */
package com.ixleria.db.export;

import com.ixleria.xml.XmlUtils;

import java.sql.Timestamp;
import java.sql.Types;

public class DBColumn{
    protected String name;
    protected String value;

    /**
     * build the xml
     * @return
     */
    public String toXML(){
        // Indented three tabs, one level below the row element that buildRowXML in DBExporter
        // writes at two tabs.
        StringBuffer retval = new StringBuffer();

        retval.append( DBExporter.getSpace( 3 ) );
        retval.append( "<column " );
        retval.append( "name=\"" ).append( name ).append( "\"" ).append( ">" );
        retval.append( XmlUtils.toXML( value ) );
        retval.append( "</column>" ).append( "\n" );

        return retval.toString();
    }

    public Object getValueObject(int sqlType){
        Object retval = null;

        // The empty string maps back to null for every type, which matches how setValueObject
        // stores a null value.
        if ( "".equals( this.value ) ){
            retval = null;
        }
        else {
            switch (sqlType){
                case Types.BOOLEAN:
                    retval = new Boolean( value );
                    break;
                case Types.INTEGER:
                    retval = new Integer( value );
                    break;
                case Types.TINYINT:
                    // Accepts true or false in any case as 1 or 0, and otherwise parses the text
                    // as an integer, e.g. "7" gives 7.
                    if ( "true".equalsIgnoreCase( value ) ) retval = new Integer(1);
                    else if ( "false".equalsIgnoreCase( value ) ) retval = new Integer(0);
                    else retval = new Integer(value);
                    break;
                case Types.TIMESTAMP:
                    // Reverses setValueObject: "1000" gives a Timestamp one second after the
                    // epoch; non-numeric text throws NumberFormatException.
                    retval = new Timestamp( Long.parseLong( value ) );
                    break;
                default:
                    // Every other type is returned as the stored string, and the caller or driver
                    // converts it.
                    retval = value;
            }
        }

        return retval;
    }

    /**
     * set as a string representation
     * @param value
     */
    public void setValueObject(Object value){
        // Stored as "", so the export writes an empty element and getValueObject returns null
        // again.
        if ( value == null ){
			this.value = "";
		}
        else if ( value instanceof Timestamp ){
            // Kept as epoch milliseconds so getValueObject can rebuild it for Types.TIMESTAMP;
            // precision below one millisecond is lost.
            this.value = String.valueOf( ((Timestamp) value).getTime() );
        }
        else {
			this.value = value.toString();
		}
    }


    public String getName() {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public void setName( String name ) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    public void setValue( String value ) {
        this.value = value;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Gives name=value, e.g. id=42.
        return name + "=" + value;
    }

}
