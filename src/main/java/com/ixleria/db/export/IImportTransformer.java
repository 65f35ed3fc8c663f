package com.ixleria.db.export;

import com.ixleria.util.VersionInfo;

import java.util.zip.ZipFile;

/**
 * This interface is for transforming earlier versions of a export file to 
 * a later version
 *
 */
public interface IImportTransformer {
  /**
   * Returns the version of the zip file to transform from this method
   * 
   * @return the version of the zip file that is transformable
   */
  VersionInfo getVersionInfo();
  
  /**
   * Transforms the zip file into a properly formatted file for the DBImporter
   * to use.  The returned ZipFile <b>must</b> carry the meta-inf properties,
   * including database.driverClass - the driver class of the database
   * exported from - and the version information.
   * 
   * @param zipFile the file that needs to be transformed
   * @return a ZipFile in the current format for the DBImporter
   */
  ZipFile transform(ZipFile zipFile);
}
