package com.ixleria.io;

import com.ixleria.naming.ContextManager;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.naming.Context;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.Resource;

public class StreamLocator
{
  /**
   * Stays null until log(String, Throwable) first runs, which creates it.
   */
  protected static Log log = null;
  /**
   * Gates every trace call in this class; log() sets it from the logger's trace level when it
   * creates the logger.
   */
  static boolean trace = false;

  public static final String CONTEXT_PROTOCOL = "context://";

  public static InputStream findStream(Object loc)
  {
    return findStream(loc, null);
  }

  /**
   * Lookups run in order and the first non-null stream wins; a failing lookup yields null rather
   * than an exception, so callers must check the result for null.
   */
  public static InputStream findStream(Object loc, Object context)
  {
    if (trace) log("findStream(" + loc + "," + context + ")");

    InputStream is = null;

    // support location in context://<context name>/<path> format
    if (loc instanceof String && context == null)
    {
      String s = (String) loc;
      if (s.startsWith(CONTEXT_PROTOCOL))
      {
        int n = s.indexOf('/', CONTEXT_PROTOCOL.length());
        context = s.substring(CONTEXT_PROTOCOL.length(), n);
        loc = s.substring(n + 1, s.length());
        return findStream(loc, ContextManager.getContext(context));
      }
    }

    // Every lookup works on this string form; a null location becomes "null".
    String sLoc = loc + "";
    // A stream passed as the location is returned unchanged, since each later lookup runs only
    // while is is still null.
    if (loc instanceof InputStream) is = (InputStream) loc;

    if (is == null) is = lookupInNamingContext(sLoc, context);

    // Naming contexts are resolved only through lookupInNamingContext; the other lookups apply to
    // plain objects, class loaders, paths and URLs.
    if (is == null && !(context instanceof Context) && !(context instanceof IContextual) && !(context instanceof IContextProvider))
    {
      if (is == null) is = lookupInClassLoader(sLoc, context);

      if (is == null) is = lookupAsFile(sLoc, context);

      if (is == null) is = lookupAsURL(sLoc, context);
    }

    if (trace) log(" <- returning stream: " + is);

    return is;
  }

  /**
   * @param loc      String resource location to match
   * @param context  lookup context
   * @return InputStream
   */
  public static InputStream lookupAsFile(String loc, Object context)
  {
    if (trace) log("  lookupAsFile(" + loc + "," + context + ")");

    FileInputStream fis = null;
    // Base directory for relative paths; when it is null, new File(null, loc) resolves loc on its
    // own.
    String sCtx = ContextManager.getContextPath(context);

    try
    {
      File f = new File(sCtx, loc);
      // Falls back to loc as given, e.g. an absolute path or one relative to the working
      // directory.
      if (!f.exists()) f = new File(loc);
      if (f.exists()) fis = new FileInputStream(f);
    } catch (Exception e) {}

    if (trace) log("   <- " + fis);

    return fis;
  }

  /**
   * @param loc      String resource location to match
   * @param context  lookup context
   * @return InputStream
   */
  public static InputStream lookupAsURL(String loc, Object context)
  {
    if (trace) log("  lookupAsURL(" + loc + "," + context + ")");

    InputStream uis = null;

    String sURL;
    try
    {
      sURL = context + "";
      if (sURL.endsWith("/")) sURL = sURL + loc;
      else sURL = sURL + "/" + loc;
      java.net.URL url = new java.net.URL(sURL);
      uis = url.openStream();
    } catch (Exception e) {}

    // Second attempt treats loc itself as a complete URL.
    if (uis == null)
    {
      try
      {
        java.net.URL url = new java.net.URL(loc);
        uis = url.openStream();
      } catch (Exception e) {}
    }

    if (trace) log("   <- " + uis);

    return uis;
  }

  public static InputStream lookupInClassLoader(String loc, Object context)
  {
    if (trace) log("  lookupInClassLoader(" + loc + "," + context + ")");

    InputStream is = null;

    ClassLoader cldr = null;
    try
    {
      cldr = null;
      // A null context throws here, is caught, and the search moves on to the thread's context
      // class loader.
      if (context instanceof ClassLoader) cldr = (ClassLoader) context;
      else cldr = context.getClass().getClassLoader();

      is = cldr.getResourceAsStream(loc);
    } catch (Exception e) {}

    if (is == null)
    {
      try
      {
        cldr = Thread.currentThread().getContextClassLoader();
        is = cldr.getResourceAsStream(loc);
      } catch (Exception e) {}
    }

    // Class.getResourceAsStream resolves relative names against the class's own package.
    if (is == null && context instanceof Class)
    {
      try
      {
        Class cls = (Class) context;
        is = cls.getResourceAsStream(loc);
      } catch (Exception e) {}
    }
    
    if (is == null && context != null)
    {
      try
      {
        // When reached, cldr holds the thread's context class loader from the step above, so the
        // name is tried under the context object's package, e.g. "com/ixleria/io/" + loc.
        String packageName = context.getClass().getPackage().getName().replace(".", "/");
  
        is = cldr.getResourceAsStream(packageName + "/" + loc);
      } catch (Exception e) {}
    }

    if (trace) log("   <- " + is);

    return is;
  }

  public static InputStream lookupInNamingContext(String sLoc, Object ctx)
  {
    if (trace) log("  lookupInNamingContext(" + sLoc + "," + ctx + ")");

    InputStream is = null;
    try
    {
      Context context = ContextManager.getContext(ctx);
      // A result that is not a Resource, or a failed lookup, throws and is caught, leaving is
      // null.
      Resource resource = (Resource) context.lookup(sLoc);
      if (trace) log("    - resource = " + resource);
      if (resource != null) is = resource.streamContent();
    } catch (Exception e)
    {
    }

    if (trace) log("   <- " + is);

    return is;
  }

  protected static void log(String s)
  {
    log(s, null);
  }

  protected static void log(String s, Throwable e)
  {
    // The logger is created on first use, and the trace flag is read from it at that moment.
    if (log == null)
    {
      log = LogFactory.getLog(StreamLocator.class.getName());
      trace = log.isTraceEnabled();
    }

    if (e == null) log.trace(s);
    else log.trace(s, e);
  }
}
