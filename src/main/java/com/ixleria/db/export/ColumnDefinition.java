package com.ixleria.db.export;

import com.ixleria.xml.XmlUtils;

/**
 * Describes one table column: its name, java.sql.Types code, type name, size, remarks and whether
 * it is part of the primary key.
 */
public class ColumnDefinition {

    protected String name;
    protected int type;
    protected String typeName;
    protected int size;
    protected String remarks;
    boolean isPrimaryKey = false;

    /**
     * Three tabs of indent place this at column depth. The attribute names are the property names,
     * so the importer reads them back the same.
     */
    public String toXML() {
        StringBuffer retval = new StringBuffer();

        retval.append( DBExporter.getSpace( 3 ) );
        retval.append( "<column " );
        retval.append( "name=\"" ).append( name ).append( "\" " );
        retval.append( "type=\"" ).append( type ).append( "\" " );
        retval.append( "typeName=\"" ).append( DBExporter.nullToEmptyString( typeName ) ).append( "\" " );
        retval.append( "size=\"" ).append( size ).append( "\" " );
        retval.append( "remarks=\"" ).append( XmlUtils.toXML( remarks ) ).append( "\" " );
        retval.append( "primaryKey=\"" ).append( isPrimaryKey ).append( "\" " );
        retval.append( "/>" );

        return retval.toString();
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getSize() {
        return size;
    }

    public String getRemarks() {
        return remarks;
    }

    public boolean isPrimaryKey() {
        return isPrimaryKey;
    }

    public void setName( String string ) {
        name = string;
    }

    public void setType( int i ) {
        type = i;
    }

    public void setTypeName( String string ) {
        typeName = string;
    }

    public void setSize( int i ) {
        size = i;
    }

    public void setRemarks( String string ) {
        remarks = string;
    }

    public void setPrimaryKey( boolean b ) {
        isPrimaryKey = b;
    }
}
