/*
 * Serves jar entries as naming Resource objects by path, reading either from an opened JarFile or,
 * when none is set, from a JarEntryReader built over the jar's bytes. lookup(Name) joins the name
 * components into a slash path and hands it to lookup(String). lookup(String) checks the
 * per-instance byte cache, falls back to getJarEntry, and wraps the bytes in a Resource. The
 * JarFile comes from a constructor or, for the base-directory constructor, from a later setJarFile
 * call. close empties and drops the cache and closes whichever source is held.
 */
package com.ixleria.naming;

import com.ixleria.io.StreamUtils;
import com.ixleria.license.util.JarEntryReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.naming.Name;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.Resource;

/**
 * Directory context implementation helper class.
 *
 */
public class JarContext
        extends DirContextAdapter {

  /**
   * Maps each looked-up name to its entry bytes. A miss is stored as null, which get cannot tell
   * apart from an absent key, so a missing name is read from the jar again on every lookup.
   */
  protected HashMap cachedResources;
  protected JarEntryReader jarEntryReader = null;
  protected JarFile jarFile = null;
  protected String jarName = null;
  protected String baseDir = null;

  protected static Log log = LogFactory.getLog("com.ixleria.naming.JarContext");
  /**
   * Read once when the instance is built, so raising the log level later does not turn tracing on
   * for existing contexts.
   */
  protected boolean trace = log.isTraceEnabled();
  // ----------------------------------------------------------- Constructors
  public JarContext(String jarName, byte[] jarBytecodes) throws IOException {
    this.cachedResources = new HashMap();
    this.jarName = jarName;
    // With null bytes no reader exists, and this constructor sets no JarFile, so every lookup
    // finds nothing.
    if (jarBytecodes != null) {
      jarEntryReader = new JarEntryReader(jarBytecodes);
    }
  }

  /**
   * Holds only the directory; no jar is open until setJarFile is called, and until then every
   * lookup finds nothing.
   */
  public JarContext(String baseDir) {
    this.cachedResources = new HashMap();
    this.baseDir = baseDir;
  }

  public JarContext(String jarName, JarFile jarFile) throws IOException {
    this.cachedResources = new HashMap();
    this.jarName = jarName;
    this.jarFile = jarFile;
  }

  public JarContext(JarFile jarFile) {
    this.cachedResources = new HashMap();
    this.jarFile = jarFile;
  }

  /**
   * For a base-directory context before setJarFile both are null, giving "JarDirContext: null".
   */
  public String toString() {
    if (jarFile != null) {
      return "JarDirContext: " + jarFile.getName();
    } else {
      return "JarDirContext: " + jarName;
    }
  }

  public void setJarFile(String fileName) {
    try {
      // The path is baseDir, a slash, then the file name, e.g. "lib" and "a.jar" give "lib/a.jar";
      // on failure the error is logged and the previous jarFile is kept.
      jarFile = new JarFile(baseDir + "/" + fileName);
    } catch (Exception e) {
      log.error("Erorr creating JarContext.", e);
    }
  }

  /**
   * Lists only the names of the manifest's per-entry sections, one per line, for trace output; a
   * jar without a manifest, or any read error, yields "" after the stack trace is printed.
   */
  protected String printManifest() {
    if (jarFile != null) {
      try {
        Manifest manifest = jarFile.getManifest();
        StringBuffer buf = new StringBuffer("Manifest:\r\n");
        Iterator iter = manifest.getEntries().keySet().iterator();
        while (iter.hasNext()) {
          buf.append(iter.next()).append("\r\n");
        }
        return buf.toString();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return "";
  }

  protected byte[] getJarEntry(String relativePath) throws Exception {
    if (relativePath != null) {
      // Jar entry names use '/', so a path such as "a\b.class" becomes "a/b.class" before the
      // search.
      relativePath = relativePath.replace('\\', '/');
    }

    if (trace) {
      log.trace("getJarEntry(" + relativePath + ")" );
      if (jarFile != null) {
        log.trace("  - jarFile = " + jarFile.getName());
      } else {
        log.trace("  - jarName = " + jarName);
      }
    }

    byte[] bytecodes = null;
    // An open JarFile takes precedence over the byte-backed reader; with neither set the result is
    // null.
    if (jarFile != null) {
      JarEntry entry = (JarEntry) jarFile.getEntry(relativePath);
      if (trace) {
        log.trace("  - entry = " + entry);
        if (entry == null) {
          log.trace("  - manifest.containes : " + jarFile.getManifest().getEntries().containsKey(relativePath));
          log.trace("  - manifest.get       : " + jarFile.getManifest().getEntries().get(relativePath));
          log.trace(printManifest());
        }
      }
      // A missing entry leaves bytecodes null, which lookup treats as not found rather than as an
      // error.
      if (entry != null) {
        InputStream is = jarFile.getInputStream(entry);
        bytecodes = StreamUtils.read2Array(is);
      }
    } else if (jarEntryReader != null) {
      JarEntry je = jarEntryReader.getJarEntry(relativePath);

      if (trace) {
        log.trace("  - entry = " + je);
      }

      if (je != null) {
        // The bytes come from the reader's own stream once it has reported the entry as present.
        bytecodes = StreamUtils.read2Array(jarEntryReader.getInputSteam());
      }
    }

    if (trace) {
      log.trace("<-  " + bytecodes);
    }
    return bytecodes;
  }

  public Object lookup(Name name) throws NamingException {
    // E.g. components "META-INF" and "MANIFEST.MF" give "META-INF/MANIFEST.MF"; an empty Name
    // leaves "" and the substring below throws StringIndexOutOfBoundsException.
    Enumeration paths = name.getAll();
    String combinedPath = "";
    while (paths.hasMoreElements()) {
      combinedPath += paths.nextElement() + "/";
    }

    // strip the trailing separator
    return lookup(combinedPath.substring(0, combinedPath.length() - 1));
  }

  /**
   * With forNaming true a missing resource yields null, otherwise a NamingException. Exceptions
   * while reading are printed and treated as missing.
   */
  public Object lookup(String name,
          boolean forNaming) throws NamingException {
    if (trace) {
      log.trace("lookup(" + name + ")" );
    }
    // A cache hit returns without touching the jar.
    byte[] bytecode = (byte[]) cachedResources.get(name);

    if (bytecode == null) {
      try {
        // Failures such as an I/O error are printed and leave bytecode null, so they surface as a
        // missing resource.
        bytecode = getJarEntry(name);
      } catch (Exception e) {
        e.printStackTrace();
      }

      cachedResources.put(name, bytecode);
    }

    if (bytecode != null) {
      Resource resource = new Resource();
      resource.setContent(bytecode);

      return resource;
    } else {
      if (forNaming) {
        return null;
      } else {
        throw new NamingException("Resource " + name + " could not be located");
      }
    }
  }

  public Object lookup(String name) throws NamingException {
    // Strict form: a missing resource throws NamingException instead of returning null.
    return lookup(name, false);
  }

  /**
   * Afterwards cachedResources is null, so a later lookup throws NullPointerException; a second
   * close does nothing. Errors while closing are ignored.
   */
  public void close() throws NamingException {
    if (cachedResources != null) {
      cachedResources.clear();
    }
    cachedResources = null;

    if (jarEntryReader != null) {
      try {
        jarEntryReader.closeStream();
      } catch (Exception e) {
      }
      jarEntryReader = null;
    }

    if (jarFile != null) {
      try {
        jarFile.close();
      } catch (Exception e) {
      }
      jarFile = null;
    }
  }
}
