/*
 * Loads the license file from the working directory, checks it, and then answers licensing
 * questions for the rest of the program through one shared instance. Startup goes through
 * getLicenseManager, which reads the version properties and calls initialize. initialize picks a
 * license file, runs activation if it is needed, validates the license, and merges the module
 * codes from the license with those from config/moduleCodes.properties into verifiedModuleCodes.
 * Later calls look up codes in that map, or resolve module archives and contexts, which are cached
 * per module name in moduleArchives and moduleContexts.
 */
package com.ixleria.license.runtime;

import com.sun.crypto.provider.SunJCE;
import com.ixleria.license.exceptions.LicenseException;
import com.ixleria.license.util.Base32Util;
import com.ixleria.license.util.StringScrambler;
import com.ixleria.naming.ChainedContext;
import com.ixleria.util.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LicenseManager
{
  public static final boolean INVALIDATE_EXPIRED_LICENSES = false;
  
  public static final String ARCHIVE_DIR = "lib";
  public static final String CLASS_FILE_EXT = ".class";
  public static final String JAR_FILE_EXT = ".jar";
  public static final String ZIP_FILE_EXT = ".zip";
  public static final String MODULE_ARCHIVE_EXT = ".dmf";
  public static final String ENCRYPTED_FILE_EXT = ".impl";
  public static final String MODULE_PROPERTIES_FILE = "module.properties";
  public static final String META_INF_DIR = "meta-inf";
  public static final String CERTIFICATE_TYPE = "X.509";
  public static final String LICENSE_FILE = "license.lic";
  /**
   * Built with File.separator, so it resolves to config/moduleCodes.properties on Unix-like
   * systems and is read relative to user.dir.
   */
  public static final String MODULE_CODES_FILE_NAME = "config" + File.separator + "moduleCodes.properties";
  public static final String PRODUCT_NAME = "productName";
  private static LicenseManager instance = null;
  private static boolean initialized = false;
  /**
   * Maps a module code name to a ModuleCode that was verified and unexpired when it was loaded;
   * initialize replaces this map as a whole.
   */
  private Map verifiedModuleCodes = new HashMap();
  /**
   * Filled only by getModuleContext, so getModuleLibs and getModuleProperties see an archive only
   * after a context lookup for that module has run.
   */
  private Map moduleArchives = new HashMap();
  private Map moduleContexts = new HashMap();
  private LicenseFile licenseFile = null;
  private VersionInfo versionInfo = null;
  Log log = LogFactory.getLog("com.ixleria.license.runtime.LicenseManager");
  /**
   * Read once when the instance is built, so a log level changed later does not switch the trace
   * output on or off.
   */
  boolean traceEnabled = this.log.isTraceEnabled();
  
  /**
   * Set by activateLicense() before the handler runs; getModuleContext reads it.
   */
  boolean activationAttempted = false;
  
  public static LicenseManager getLicenseManager(Properties activationProperties)
    throws Exception
  {
    if (instance != null) {
      return instance;
    }
    // initialized is set before any loading, so loading is tried at most once per class load. If
    // that attempt throws before instance is assigned, later calls return the still-null instance.
    if (!initialized)
    {
      initialized = true;
      if (activationProperties == null) {
        try
        {
          activationProperties = new Properties();
          // With no properties passed in, module.properties is read from the working directory;
          // any failure to read it becomes LicenseException 90.
          activationProperties.load(new File("module.properties").toURL().openStream());
        }
        catch (Exception e)
        {
          throw new LicenseException(90);
        }
      }
      // instance is assigned before initialize runs. If initialize throws, later calls still get
      // this object, but with versionInfo and licenseFile cleared.
      instance = new LicenseManager();
      instance.initialize(activationProperties);
    }
    return instance;
  }
  
  public static LicenseManager getLicenseManager()
    throws Exception
  {
    if (instance == null) {
      return getLicenseManager(null);
    }
    return instance;
  }
  
  private LicenseManager() {}
  
  private void initialize(Properties activationProperties)
    throws Exception
  {
    if (this.versionInfo != null) {
      return;
    }
    if (this.traceEnabled) {
      this.log.trace("LicenseManager()<init>");
    }
    // Registers the SunJCE provider; Security.addProvider returns -1 and changes nothing if it is
    // already installed.
    Security.addProvider(new SunJCE());
    try
    {
      this.versionInfo = parseVersionInfo(activationProperties);
      this.licenseFile = loadLicenseFile();
      // Activation runs before validation, so a handler can record an activation ID that the
      // checks below then see.
      if (activationRequired()) {
        activateLicense();
      }
      try
      {
        validateLicenseId(this.licenseFile);
        validateVersion(this.versionInfo, this.licenseFile);
        validateExpirationDate(this.licenseFile);
      }
      catch (Exception _e)
      {
        this.licenseFile.deactivate();
        this.licenseFile = null;
        this.licenseFile = loadLicenseFile();
        validateLicenseId(this.licenseFile);
        validateVersion(this.versionInfo, this.licenseFile);
      }
      this.verifiedModuleCodes = new HashMap();
      Map moduleCodes = this.licenseFile.getModuleCodes();
      if (moduleCodes != null) {
        this.verifiedModuleCodes.putAll(moduleCodes);
      }
      Map map = loadModuleCodes();
      // Codes from moduleCodes.properties are merged after the license's own codes, so an entry
      // with the same name replaces the one from the license.
      if (map != null) {
        this.verifiedModuleCodes.putAll(map);
      }
    }
    catch (Exception e)
    {
      // Both fields are cleared, so a failed start leaves no half-validated state before the
      // exception goes up to the caller.
      this.versionInfo = null;
      this.licenseFile = null;
      throw e;
    }
  }
  
  VersionInfo parseVersionInfo(Properties props)
  {
    return VersionInfo.parserVersionProperties(props);
  }
  
  LicenseFile loadLicenseFile()
    throws Exception
  {
    try
    {
      List fileNames = findLicenseFiles();
      if (fileNames.size() < 1) {
        throw new LicenseException(70, "No Licence File Found");
      }
      if (this.traceEnabled) {
        this.log.trace("Loading License File - " + fileNames.get(0));
      }
      // Only the first match is used; File.list gives no fixed order, so with several matches the
      // choice depends on the directory listing.
      LicenseFile lic = new LicenseFile((String)fileNames.get(0));
      if (this.traceEnabled)
      {
        this.log.trace("loadLicensefile(properties)");
        this.log.trace("<- " + lic);
      }
      return lic;
    }
    catch (Exception e)
    {
      this.log.error("Error loading license information.");
      e.printStackTrace();
      throw e;
    }
  }
  
  List findLicenseFiles()
  {
    List fileList = new ArrayList();
    String[] fileNames = new File(System.getProperty("user.dir")).list();
    for (int i = 0; i < fileNames.length; i++) {
      // The endsWith test alone also matches the exact name, so both "license.lic" and names such
      // as "site-license.lic" are picked up.
      if ((fileNames[i].equals("license.lic")) || (fileNames[i].endsWith("license.lic"))) {
        fileList.add(fileNames[i]);
      }
    }
    return fileList;
  }
  
  public ChainedContext getModuleContext(String moduleName)
  {
    if (this.traceEnabled) {
      this.log.trace("getModuleContext(" + moduleName + ")");
    }
    if ((moduleName == null) || ("".equals(moduleName))) {
      // A null or empty name only prints a stack trace to standard error, and the lookup carries
      // on; for null, new File(null, "lib") resolves to "lib" in the working directory.
      Thread.dumpStack();
    }
    ChainedContext ret = (ChainedContext)this.moduleContexts.get(moduleName);
    if (ret == null)
    {
      LicensedArchive archive = (LicensedArchive)this.moduleArchives.get(moduleName);
      if (archive == null)
      {
        if (this.traceEnabled) {
          this.log.trace("  - no cached archive file, trying to create a new");
        }
        File libDir = new File(moduleName, "lib");
        if (this.traceEnabled) {
          this.log.trace("  - libdir = " + libDir);
        }
        File[] libs = libDir.listFiles(new FilenameFilter()
        {
          public boolean accept(File dir, String name)
          {
            LicenseManager.this.log.trace("accept(" + dir + ", " + name);
            // The match ignores case, so both "core.DMF" and "core.dmf" are accepted; only libs[0]
            // is used below.
            return name.toLowerCase().endsWith(".dmf");
          }
        });
        if (this.traceEnabled) {
          this.log.trace("  - libs = " + libs);
        }
        if ((libs != null) && (libs.length > 0)) {
          try
          {
            if (this.traceEnabled) {
              this.log.trace("  - creating new archive file");
            }
            archive = new LicensedArchive(moduleName, libs[0].getPath());
            this.moduleArchives.put(moduleName, archive);
          }
          catch (Exception e)
          {
            // If the archive cannot be built, the error is printed and nothing is cached, so the
            // next call for this module scans and tries again.
            e.printStackTrace();
          }
        }
      }
      if (archive != null)
      {
        if (this.traceEnabled) {
          this.log.trace("  - getting context from archive");
        }
        ret = archive.getArchiveContext();
        if ((archive.getProductLicense() != null) && 
          (!archive.getProductLicense().isActivated()) && (!this.activationAttempted)) {}
      }
      // Only non-null contexts are cached; a module with no archive is looked up again on every
      // call.
      if (ret != null) {
        this.moduleContexts.put(moduleName, ret);
      }
    }
    if (this.traceEnabled) {
      if (ret != null) {
        this.log.trace("<- returning module context: " + ret);
      } else {
        this.log.trace("<- returning null context for: " + moduleName);
      }
    }
    return ret;
  }
  
  public String getLicenceActivationProperties()
  {
    LicenseFile file = getLicenseFile();
    StringBuffer props = new StringBuffer();
    // Each entry is a key=value line ending in CRLF; a system property that is not set appears as
    // the text "null".
    props.append("user.name=").append(System.getProperty("user.name")).append("\r\n");
    props.append("os.name=").append(System.getProperty("os.name")).append("\r\n");
    props.append("os.version=").append(System.getProperty("os.version")).append("\r\n");
    props.append("machine.name=").append(System.getProperty("machine.name")).append("\r\n");
    props.append("domain.name=").append(System.getProperty("domain.name")).append("\r\n");
    props.append("application.id=").append(System.getProperty("application.id")).append("\r\n");
    props.append("application.date=").append(System.getProperty("application.date")).append("\r\n");
    props.append("application.version=").append(System.getProperty("application.version")).append("\r\n");
    props.append("application.build.number=").append(System.getProperty("application.build.number")).append("\r\n");
    props.append("platform.id=").append(System.getProperty("platform.id")).append("\r\n");
    props.append("platform.date=").append(System.getProperty("platform.date")).append("\r\n");
    props.append("platform.version=").append(System.getProperty("platform.version")).append("\r\n");
    props.append("platform.build.number=").append(System.getProperty("platform.build.number")).append("\r\n");
    props.append("licenseId=").append(file.getLicenseID()).append("\r\n");
    props.append("userName=").append(file.getUserName()).append("\r\n");
    props.append("companyName=").append(file.getCompanyName()).append("\r\n");
    props.append("expirationDate=").append(file.getExpirationDate()).append("\r\n");
    props.append("majorVersionNumber=").append(file.getMajorVersionNumber()).append("\r\n");
    props.append("minorVersionNumber=").append(file.getMinorVersionNumber()).append("\r\n");
    props.append("releaseNumber=").append(file.getReleaseNumber()).append("\r\n");
    props.append("buildNumber=").append(file.getBuildNumber()).append("\r\n");
    props.append("editionName=").append(file.getEditionName()).append("\r\n");
    props.append("editionIDs=").append(file.getEditionIDs()).append("\r\n");
    props.append("moduleCodes=");
    // Module code names are joined with a trailing comma, for example "a,b,".
    for (Iterator i = getLicenseFile().getModuleCodes().keySet().iterator(); i.hasNext();) {
      props.append(i.next()).append(",");
    }
    // The text is scrambled, turned into bytes in the platform default charset, and then
    // Base32-encoded, which gives one printable token.
    return Base32Util.encode(StringScrambler.scramble(props.toString()).getBytes()).toString();
  }
  
  public boolean activationRequired()
  {
    LicenseFile license = getLicenseFile();
    
    String activationID = license.getActivationID();
    // A license with no expiry date (0 or less) never needs activation; a dated license needs it
    // while its activation ID is null or empty.
    if (license.getExpirationDate() <= 0L) {
      return false;
    }
    if ((activationID == null) || ("".equals(activationID))) {
      return true;
    }
    return false;
  }
  
  public void activateLicense()
  {
    this.log.trace("activateLicense()");
    this.activationAttempted = true;
    // The handler is a Runnable class named by this system property, built through its no-argument
    // constructor and run on the calling thread. A class that is missing is ignored without a
    // message; any other failure is printed, and startup carries on either way.
    String handler = System.getProperty("com.ixleria.license.activation.handler");
    if (handler != null) {
      try
      {
        Runnable r = (Runnable)Class.forName(handler).newInstance();
        r.run();
      }
      catch (ClassNotFoundException _e) {}catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public void deactivateLicense()
  {
    try
    {
      LicenseFile license = getLicenseFile();
      license.deactivate();
    }
    catch (Throwable _e) {}
  }
  
  public boolean activateLicense(String activationId)
  {
    try
    {
      getLicenseFile().activate(activationId);
    }
    catch (Exception _e)
    {
      // Any failure to activate is reported only as false; the cause is dropped.
      return false;
    }
    return true;
  }
  
  public List getModuleLibs(String moduleName)
    throws LicenseException
  {
    LicensedArchive archive = (LicensedArchive)this.moduleArchives.get(moduleName);
    if (archive != null) {
      return archive.getArchiveLibs();
    }
    return null;
  }
  
  public Properties getModuleProperties(String moduleName)
  {
    LicensedArchive archive = (LicensedArchive)this.moduleArchives.get(moduleName);
    if (archive != null) {
      return archive.getArchiveProperties();
    }
    return null;
  }
  
  public VersionInfo getVersionInfo()
  {
    if (this.versionInfo == null) {
      this.versionInfo = new VersionInfo("0.0.0.0");
    }
    return this.versionInfo;
  }
  
  public LicenseFile getLicenseFile()
  {
    return this.licenseFile;
  }
  
  void validateLicenseId(LicenseFile licFile)
    throws LicenseException
  {
    if ((licFile.licenseId == null) || (licFile.licenseId.length() == 0)) {
      throw new LicenseException(40, "License does not contain a valid license ID.");
    }
  }
  
  void validateVersion(VersionInfo appVersion, LicenseFile licFile)
    throws LicenseException
  {
    VersionInfo licVersion = new VersionInfo(licFile.getMajorVersionNumber() + "." + licFile.getMinorVersionNumber() + "." + licFile.getReleaseNumber() + "." + licFile.getBuildNumber());
    if (licVersion.lessThan(appVersion)) {
      throw new LicenseException(20, appVersion + ", " + licVersion);
    }
  }
  
  public void validateExpirationDate(LicenseFile lic)
    throws LicenseException
  {
    // An expiration date of 0 or less means the license never expires; otherwise it is compared
    // with the current time in epoch milliseconds.
    if ((lic.expirationDate > 0L) && (new Date().getTime() > lic.expirationDate)) {
      throw new LicenseException(10, "This license expired on " + new Date(lic.expirationDate).toString() + ".");
    }
  }
  
  private Map loadModuleCodes()
    throws LicenseException
  {
    if (this.traceEnabled) {
      this.log.trace("loadLicenseCodes()");
    }
    String home = System.getProperty("user.dir");
    
    Properties props = new Properties();
    try
    {
      File libProps = new File(home.toString() + File.separator + MODULE_CODES_FILE_NAME);
      // A missing file leaves props empty, so getModuleCodes returns an empty map. A read error is
      // logged, and whatever was loaded up to that point is still used.
      if (libProps.exists()) {
        props.load(new FileInputStream(libProps));
      }
    }
    catch (Exception e)
    {
      this.log.error(e);
    }
    return getModuleCodes(props);
  }
  
  public static Map getModuleCodes(Properties props)
  {
    Map moduleCodes = new HashMap();
    // Two layouts are supported. In the first, "moduleCodes" lists the names and each value sits
    // under "moduleCode.<name>"; in the second, every key is a name whose value is the code.
    String module = props.getProperty("moduleCodes");
    if (module != null)
    {
      moduleCodes = new HashMap();
      // Names are not trimmed, so "a, b" gives the key " b" and a lookup of "moduleCode. b".
      String[] modules = module.split(",");
      for (int i = 0; i < modules.length; i++)
      {
        String key = modules[i];
        String value = (String)props.get("moduleCode." + modules[i]);
        
        ModuleCode code = new ModuleCode(value);
        // Codes that fail verification or are already past their expiry time are left out, so they
        // never reach verifiedModuleCodes.
        if ((code.isVerified()) && (code.getExpire().getTime() > System.currentTimeMillis())) {
          moduleCodes.put(key, code);
        }
      }
    }
    else
    {
      // In this layout every key in the file, including any unrelated one, is parsed as a module
      // code.
      for (Iterator i = props.keySet().iterator(); i.hasNext();)
      {
        String key = (String)i.next();
        String value = props.getProperty(key);
        ModuleCode code = new ModuleCode(value);
        if ((code.isVerified()) && (code.getExpire().getTime() > System.currentTimeMillis())) {
          moduleCodes.put(key, code);
        }
      }
    }
    return moduleCodes;
  }
  
  public boolean isValidModuleCode(String name)
  {
    if (this.traceEnabled) {
      this.log.trace("isValidModuleCode(" + name + ")");
    }
    boolean valid = true;
    
    ModuleCode code = getVerifiedModuleCode(name);
    if (code == null) {
      valid = false;
    }
    if (code != null)
    {
      if (this.traceEnabled) {
        this.log.trace("- expireDate=" + code.getExpire());
      }
      // Expiry and verification are checked again on each call, because a code kept at startup can
      // expire while the program runs.
      valid &= code.getExpire().getTime() > System.currentTimeMillis();
    }
    if (code != null)
    {
      boolean verified = code.isVerified();
      valid &= verified;
      if (this.traceEnabled) {
        this.log.trace("- verified=" + verified);
      }
    }
    if (this.traceEnabled) {
      this.log.trace("<- " + valid);
    }
    return valid;
  }
  
  public long getNumUsers(String moduleCodeName)
  {
    // isLicensingEnabled always returns true, so this guard never returns early; the same holds in
    // getExpire and getPassword.
    if (!isLicensingEnabled()) {
      return 0L;
    }
    ModuleCode code = getVerifiedModuleCode(moduleCodeName);
    if (code != null) {
      // A name with no verified code gives 0 users, the same result as the disabled case above.
      return code.getNumUsers();
    }
    return 0L;
  }
  
  public Date getExpire(String moduleCodeName)
  {
    if (!isLicensingEnabled()) {
      return null;
    }
    ModuleCode code = getVerifiedModuleCode(moduleCodeName);
    if (code != null) {
      return code.getExpire();
    }
    return null;
  }
  
  boolean isValidProduct(Properties actProps)
  {
    String name = actProps.getProperty("productName");
    return isValidModuleCode(name);
  }
  
  char[] getProductPassword(Properties actProps)
  {
    // The password is handed out only when the productName property names a code that is still
    // valid; otherwise the result is null.
    if (isValidProduct(actProps))
    {
      String name = actProps.getProperty("productName");
      return getPassword(name);
    }
    return null;
  }
  
  char[] getPassword(String moduleCodeName)
  {
    if (!isLicensingEnabled()) {
      return null;
    }
    ModuleCode code = getVerifiedModuleCode(moduleCodeName);
    if (code != null) {
      return code.getPassword();
    }
    return null;
  }
  
  ModuleCode getVerifiedModuleCode(String moduleCodeName)
  {
    // Only the startup map is read here, with no checks of its own; a null or unknown name gives
    // null.
    return (ModuleCode)this.verifiedModuleCodes.get(moduleCodeName);
  }
  
  boolean isLicensingEnabled()
  {
    return true;
  }
}
