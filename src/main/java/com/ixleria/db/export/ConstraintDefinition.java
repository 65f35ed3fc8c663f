/*
 * Holds one foreign-key link: the primary-key table and column, and the referencing table and
 * column. toXML renders it as one self-closing constraint element, indented three tabs through
 * DBExporter.getSpace, with no trailing newline.
 */
package com.ixleria.db.export;

public class ConstraintDefinition{

    protected String pkTable;
    protected String pkColumn;
    protected String fkTable;
    protected String fkColumn;

    /**
     * Every attribute is written even when unset, and StringBuffer.append turns a null field into
     * the text null, e.g. fkColumn="null".
     */
    public String toXML(){
        StringBuffer retval = new StringBuffer();

        retval.append( DBExporter.getSpace( 3 ) );
        retval.append( "<constraint " );
        retval.append( "pkTable=\"" ).append( pkTable ).append( "\" " );
        retval.append( "pkColumn=\"" ).append( pkColumn ).append( "\" " );
        retval.append( "fkTable=\"" ).append( fkTable ).append( "\" " );
        retval.append( "fkColumn=\"" ).append( fkColumn ).append( "\" " );
        retval.append( "/>" );

        return retval.toString();
    }

    public String getFkColumn() {
        return fkColumn;
    }

    public String getFkTable() {
        return fkTable;
    }

    public String getPkColumn() {
        return pkColumn;
    }

    public String getPkTable() {
        return pkTable;
    }

    public void setFkColumn( String string ) {
        fkColumn = string;
    }

    public void setFkTable( String string ) {
        fkTable = string;
    }

    public void setPkColumn( String string ) {
        pkColumn = string;
    }

    public void setPkTable( String string ) {
        pkTable = string;
    }

}
