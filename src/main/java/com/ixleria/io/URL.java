/*
 * Parses an absolute or relative URL string into protocol, host, port, path and query. A relative
 * path takes protocol, host and port from a context URL and is joined onto the directory part of
 * that URL's path, as HTML links are. toString rebuilds the string from the fields, and equals and
 * hashCode compare that string, so two inputs that parse to the same fields are equal. Parse
 * errors are printed rather than thrown, leaving whatever fields were already set.
 */
package com.ixleria.io;

import com.ixleria.util.StringUtils;

import java.io.Serializable;

/**
 * <p>Description: Simple mechanism to handle URL's and relative URL's</p>
 */
public class URL implements Serializable
{
  /**
   * Defaults kept when neither the string nor a context supplies them; port -1 means no port, and
   * toString then leaves it out.
   */
  protected String protocol = "http";
  protected String host = null;
  protected int port = -1;
  protected String uri = null;
  protected String query = null;

  public URL(String path)
  {
    this(null, path);
  }

  public URL(URL context, String path)
  {
    parse(context, path);
  }


  protected void parse(URL context, String path)
  {
    // Unescapes HTML "&amp;" so links copied from markup keep their query separators.
    String sPath = StringUtils.replaceAll(path, "&amp;", "&");

    try
    {
      // Everything after the first '?' becomes the query, and it is removed before the path is
      // examined.
      int i = sPath.indexOf('?');
      if (i >= 0)
      {
        query = sPath.substring(i + 1, sPath.length());
        sPath = sPath.substring(0, i);
      }

      sPath = sPath.replace('\\', '/');
      // Without "://" the string is a path only, relative to the context when one is given.
      if (sPath.indexOf("://") < 0)
      {
        if (context != null)
        {
          protocol = context.protocol;
          host = context.host;
          port = context.port;
        }

        if (sPath.length() == 0 || sPath.charAt(0) == '/') uri = sPath;
        else
        {
          // Html relative paths
          if (context != null)
          {
            // For context path "/something/below/home.html" the file name is cut off, giving
            // "/something/below/", so "some.gif" resolves to "/something/below/some.gif".
            String u = context.uri;
            if (u.charAt(u.length() - 1) != '/')
            {
              if (u.lastIndexOf('/') >= 0) u = u.substring(0, u.lastIndexOf('/') + 1);
              else u += '/';
            }

            if (sPath.charAt(0) == '/') sPath = sPath.substring(1, sPath.length());
            uri = u + sPath;
          }
          else
          {
            uri = sPath;
          }
        }
      }
      else
      {
        protocol = sPath.substring(0, sPath.indexOf(':'));

        int j = sPath.indexOf('/') + 2;
        // A host with no path gets its '/' first, so that a port before it is still found.
        if (sPath.indexOf('/', j) < 0) sPath += "/";
        int ind = sPath.indexOf(':', j);
        // A colon counts as the port separator only before the first '/' after the host; otherwise
        // the host ends at that slash.
        if (ind < 0 || ind > sPath.indexOf('/', j)) ind = sPath.indexOf('/', j);

        host = sPath.substring(j, ind);
        String sRest = sPath.substring(ind, sPath.length());

        if (sRest.indexOf(':') > -1)
        {
          int p = sRest.indexOf(':');
          int p2 = sRest.indexOf('/');
          if (p < p2)
          {
            port = Integer.parseInt(sRest.substring(p + 1, p2));
            sRest = sRest.substring(p2, sRest.length());
          }
        }

        uri = sRest;
      }

      if (uri == null || uri.length() == 0) uri = "/";
      else if (uri.charAt(0) != '/') uri = '/' + sPath;
    } catch (Exception e)
    {
      // The exception is printed and the object is kept in its partly parsed state.
      System.err.println("Error parsing url \"" + sPath + "\"");
      e.printStackTrace();
    }
  }

  public String toString()
  {
    String sPath = protocol + "://" + host;
    // Only a positive port is written, so the default -1 is left out.
    if (port > 0) sPath += ":" + port;
    if (uri != null) sPath += uri;
    if (query != null) sPath += "?" + query;
    return sPath;
  }

  public boolean equals(Object o)
  {
    // Equality compares the rebuilt strings, so it matches hashCode.
    if (o instanceof URL) return toString().equals(((URL) o).toString());
    return false;
  }

  public int hashCode()
  {
    return toString().hashCode();
  }

  public String getDomain()
  {
    String s = host;
    if (s.lastIndexOf('.') > s.indexOf('.')) s = s.substring(s.indexOf('.') + 1, s.length());
    return s;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String host)
  {
    this.host = host;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int port)
  {
    this.port = port;
  }

  public String getProtocol()
  {
    return protocol;
  }

  public void setProtocol(String protocol)
  {
    this.protocol = protocol;
  }

  public String getQuery()
  {
    return query;
  }

  public void setQuery(String query)
  {
    this.query = query;
  }

  public String getUri()
  {
    return uri;
  }

  /**
   * Returns the last path segment, e.g. "home.html" from "/something/below/home.html", or null
   * when the path ends in '/'.
   */
  public String getFile()
  {
    if (uri != null && !uri.endsWith("/"))
    {
      if (uri.lastIndexOf('/') > -1) return uri.substring(uri.lastIndexOf('/') + 1, uri.length());
      return uri;
    }
    return null;
  }

  public void setUri(String uri)
  {
    this.uri = uri;
  }

  /**
   * Builds an absolute URL, then a rooted path, a relative path and a relative file against it,
   * and prints each.
   */
  public static void main(String args[])
  {
    URL[] urls = new URL[4];
    int i = 0;
    urls[i++] = new URL(null, "http://www.demo-host.example");
    urls[i++] = new URL(urls[0], "/home/something");
    urls[i++] = new URL(urls[0], "something/below/home.html");
    urls[i++] = new URL(urls[2], "some.gif");

    for (int j = 0; j < urls.length; j++) System.out.println(urls[j]);
  }
}
