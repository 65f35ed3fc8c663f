/*
 * Holds a four-part version number (major, minor, release, build) with an optional build date, and
 * orders versions by comparing those parts in turn. Instances come from parsing a dotted string or
 * from a Properties set whose keys share a prefix. Every setter calls update, which rebuilds the
 * cached string and integer forms so they match the parts. equals and hashCode both derive from
 * the numeric parts, through compareTo and the version string, so versions with equal parts are
 * equal whatever their build dates.
 */
package com.ixleria.util;

import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VersionInfo implements Comparable {

  protected static Log log =
      LogFactory.getLog("com.ixleria.license.runtime.VersionInfo");

  /**
   * Key suffixes that parserVersionProperties appends to its prefix.
   */
  public static String DATE = "date";
  public static String VERSION = "version";
  public static String BUILD_NUMBER = "build.number";

  /**
   * Cached forms that update keeps in step with the four numbers.
   */
  private String versionString = "0.0.0.0"; // X.X.X.X
  private int versionInt = 0;

  private int majorVersion = 0;
  private int minorVersion = 0;
  private int releaseNumber = 0;
  private int buildNumber = 0;

  private String buildDate = null;

  public VersionInfo() {
  }

  public VersionInfo(String v) {
    // parseVersionString always returns an object, so its parts are copied; a non-numeric part
    // throws NumberFormatException out of this constructor.
    VersionInfo temp = parseVersionString(v);
    if (temp != null) {
      this.majorVersion = temp.majorVersion;
      this.minorVersion = temp.minorVersion;
      this.releaseNumber = temp.releaseNumber;
      this.buildNumber = temp.buildNumber;
    }
    update();
  }

  protected void update() {
    this.versionString = majorVersion + "." + minorVersion + "." + releaseNumber;
    if (buildNumber > 0) {
      this.versionString = versionString + "." + buildNumber;
    }
    this.versionInt = buildNumber + (releaseNumber * 100) + (minorVersion * 10000) +
        (majorVersion * 1000000);
  }

  public String getDate() {
    return buildDate;
  }

  public int getMajorVersionNumber() {
    return majorVersion;
  }

  public void setMajorVersionNumber(int i) {
    majorVersion = i;
    update();
  }

  public int getMinorVersionNumber() {
    return minorVersion;
  }

  public void setMinorVersionNumber(int i) {
    minorVersion = i;
    update();
  }

  public int getReleaseNumber() {
    return releaseNumber;
  }

  public void setReleaseNumber(int i) {
    releaseNumber = i;
    update();
  }

  public int getBuildNumber() {
    return buildNumber;
  }

  public void setBuildNumber(int i) {
    buildNumber = i;
    update();
  }

  public String getVersion() {
    return versionString;
  }

  public int getVersionInt() {
    return versionInt;
  }

  public String toString() {
    return getVersion();
  }

  public int hashCode() {
    return toString().hashCode();
  }

  public static VersionInfo parserVersionProperties(Properties p) {
    // If application.id is unset, string concatenation makes the prefix "null.".
    return parserVersionProperties(System.getProperty("application.id") + ".", p);
  }

  public static VersionInfo parserVersionProperties(String prefix, Properties p) {
    if (log.isTraceEnabled()) {
      log.trace("  parseVersionProperties(" + p + ")");
    }
    VersionInfo result = null;
    if (p != null) {

      // Example: with prefix "app." the keys read are app.version, app.build.number and app.date.
      String v = p.getProperty(prefix + VERSION);
      String b = p.getProperty(prefix + BUILD_NUMBER);
      String d = p.getProperty(prefix + DATE);

      // Without a version key, or with no Properties at all, the result is null and the other keys
      // are ignored.
      if (v != null) {
        // A non-numeric version part throws NumberFormatException, which is not caught here.
        result = parseVersionString(v);
        if (result != null) {
          if (d != null) {
            try {
              d = d.trim();
              if (!d.equals("")) {
                // A blank date is ignored, leaving buildDate null.
                result.buildDate = d;
              }
            }
            catch (Exception e) {
            }
          }
          if (b != null) {
            try {
              b = b.trim();
              // A separate build number overrides any fourth part of the version string; a value
              // that is not an integer is skipped.
              result.setBuildNumber(new Integer(b).intValue());
            }
            catch (Exception e) {
            }
          }
        }
      }
    }
    if (log.isTraceEnabled()) {
      log.trace("<- " + result);
    }
    return result;
  }

  public static VersionInfo parseVersionString(String v) {
    if (log.isTraceEnabled()) {
      log.trace("parseVersionString(" + v + ")");
    }
    VersionInfo result = new VersionInfo();
    if (v != null) {

      v = v.trim();
      if (v.indexOf("@") > -1 || "null".equals(v)) { // unsubstituted build token or missing value
        v = "0.0.0";
      }

      // Empty input, like null input, yields 0.0.0. Parts fill from the left, so "4.1" gives
      // 4.1.0, and tokens after the fourth are ignored.
      if (!v.equals("")) {
        StringTokenizer i = new StringTokenizer(v, ".");
        if (i.hasMoreTokens()) {
          result.setMajorVersionNumber(Integer.parseInt(i.nextToken()));
          if (i.hasMoreTokens()) {
            result.setMinorVersionNumber(Integer.parseInt(i.nextToken()));
          }
          if (i.hasMoreTokens()) {
            result.setReleaseNumber(Integer.parseInt(i.nextToken()));
          }
          if (i.hasMoreTokens()) {
            result.setBuildNumber(Integer.parseInt(i.nextToken()));
          }
        }
      }
    }
    if (log.isTraceEnabled()) {
      log.trace("<- " + result);
    }
    return result;
  }

  public boolean equals(Object o) {
    if (o instanceof VersionInfo) {
      return (compareTo(o) == 0);
    }
    return false;
  }

  public boolean lessThan(VersionInfo o) {
    return compareTo(o) < 0;
  }

  public boolean greaterThan(VersionInfo o) {
    return compareTo(o) > 0;
  }

  public int compareTo(Object o) {
    // Objects that are not VersionInfo, including null taken as hash 0, are ordered by hash code
    // only.
    if (!(o instanceof VersionInfo)) {
      int h = hashCode();
      int otherHash = (o == null) ? 0 : o.hashCode();
      if (h == otherHash) {
        return 0;
      }
      else if (h > otherHash) {
        return 1;
      }
      else {
        return -1;
      }
    }
    else {
      return compare(this, (VersionInfo) o);
    }
  }

  /**
   * Parts are compared in order and the first difference decides; a -1 on either side of minor,
   * release or build counts that part as equal and moves on. Example: 1.-1.2 against 1.5.0 skips
   * the minor and returns 1 because release 2 > 0. Null arguments throw NullPointerException.
   */
  public static int compare(VersionInfo o1, VersionInfo o2) {
    int result = 0;

    int major1 = o1.getMajorVersionNumber();
    int major2 = o2.getMajorVersionNumber();
    int minor1 = o1.getMinorVersionNumber();
    int minor2 = o2.getMinorVersionNumber();
    int release1 = o1.getReleaseNumber();
    int release2 = o2.getReleaseNumber();
    int build1 = o1.getBuildNumber();
    int build2 = o2.getBuildNumber();

    if (major1 < major2) {
      result = -1;
    }
    else if (major1 > major2) {
      result = 1;
    }
    else { // same major
      if (minor1 < minor2 && minor1 != -1 && minor2 != -1) {
        result = -1;
      }
      else if (minor1 > minor2 && minor1 != -1 && minor2 != -1) {
        result = 1;
      }
      else { // same minor
        if (release1 < release2 && release1 != -1 && release2 != -1) {
          result = -1;
        }
        else if (release1 > release2 && release1 != -1 && release2 != -1) {
          result = 1;
        }
        else { // same release
          if (build1 < build2 && build1 != -1 && build2 != -1) {
            result = -1;
          }
          else if (build1 > build2 && build1 != -1 && build2 != -1) {
            result = 1;
          }
          else { // same build no.
            result = 0; //same!
          }
        }
      }
    }
    return result;
  }
}
