/*
 * Starts the application in a fixed sequence. First it points Commons Logging at log4j, sends
 * System.out and System.err into loggers, then hands the rest to a separate bootstrap thread. That
 * thread layers several properties files into the system properties and sets host and AWT
 * properties. It then installs a licensing class loader as the context class loader, logs a
 * startup banner and instantiates the core launcher class through that loader. Static state links
 * the steps: log is null until initLogging assigns it. licenseClassLoader must be set by
 * setupClassLoader before launchCore uses it.
 */
package com.ixleria;

import com.ixleria.io.SplitPrintStream;
import com.ixleria.io.StreamLocator;
import com.ixleria.io.StreamUtils;
import com.ixleria.license.exceptions.LicenseException;
import com.ixleria.license.runtime.LicenseManager;
import com.ixleria.license.runtime.LicensedArchiveClassLoader;
import com.ixleria.logging.ConsoleAppender;
import com.ixleria.logging.LogUtils;
import com.ixleria.logging.LoggingPrintStream;
import com.ixleria.naming.ContextManager;
import com.ixleria.util.StringComparator;
import com.ixleria.xml.XmlUtils;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.helpers.FileWatchdog;
import org.apache.log4j.xml.DOMConfigurator;

public class Main {

  /**
   * Read only by isJavaVersionCompatible, which needs exactly three dot-separated integers here.
   */
  protected static final String REQUIRED_JAVA_VERSION = "1.5.0";
  
  public static final String DESIGNER_DIR_PROPERTY_KEY = "designer.dir";
  public static final String MODULE_DIRS_PROPERTY_KEY = "module.dirs";
  public static final String APPLICATION_ID_KEY = "application.id";
  
  
  public static final String PLATFORM_PROPERTIES= "platform.properties";
  public static final String PLATFORM_ID_KEY = "platform.id";
  public static final String PLATFORM_DATE_PROPERTY_KEY = "platform.date";
  public static final String PLATFORM_VERSION_PROPERTY_KEY = "platform.version";
  public static final String PLATFORM_BUILD_NUMBER_PROPERTY_KEY = "platform.build.number";
  
  public static final String CORE_DIR = "modules/com.ixleria.core";
  
  public static final String SYSTEM_PROPERTIES = "system.properties";  
  
  public static final String LAUNCHER_CLASS = "com.ixleria.core.Launcher";
  
  /**
   * Null until setupClassLoader succeeds; launchCore dereferences it, so the setup step must run
   * first.
   */
  private static LicensedArchiveClassLoader licenseClassLoader =null;

  /**
   * Assigned only by setupOutputFiles, which runs only when initLogging's setup throws; main
   * flushes both when splitOut is non-null.
   */
  private static PrintStream splitOut = null;
  private static PrintStream splitErr = null;
  
  /**
   * Captured at class load and again in initLogging just before System.out and System.err are
   * replaced, so these keep the real console streams.
   */
  private static PrintStream originalOut = System.out;
  private static PrintStream originalErr = System.err;
  
  /**
   * Stays null until initLogging reaches its assignment, which is why loadProperties,
   * logStartupInfo and the watchdog check it before use.
   */
  private static Log log = null;
  
  
  public static void main(final String[] args) {
    // Set before logging starts, from the JVM's working directory.
    System.setProperty(DESIGNER_DIR_PROPERTY_KEY, System.getProperty("user.dir"));    
    
    
    if (initLogging()) {
      // Startup runs in a LoggingThreadGroup so throwables that escape the thread go to that
      // group's uncaughtException; main returns once the thread is started.
      Thread startupThread = new Thread(new LoggingThreadGroup("Main"), "Main.bootstrap") {
        public void run() {
          try {
            startup(args);
          } catch (Throwable throwable) {
           // After initLogging, this trace goes through the err LoggingPrintStream at error level,
           // unless the fallback file streams were installed instead.
           throwable.printStackTrace();
          }
        }
      };
      startupThread.start();
      
    } else {
      System.err.println("System could not be started for an unknown reason.");
      System.exit(1);
    }

    if (splitOut != null) {
      splitOut.flush();
      splitErr.flush();
    }
    
  }
    
  
  private static boolean initLogging() {
    try {
      // Specify a LogFactory to be used by commons logging
      System.setProperty("org.apache.commons.logging.LogFactory", "com.ixleria.logging.CustomLog4jLogFactory");

      // One retry after a two-second pause; a second failure is only printed and setup continues
      // without the directory.
      try {
        createLogDirectory();
      } catch (Exception e) {

        // wait 2 seconds to possibly resolve log directory creation problem
        Thread.sleep(2000);
        try {
          createLogDirectory();
        } catch (Exception e1) {
          System.err.println("Error trying to make log directory: " + e1.getMessage());
          e1.printStackTrace();
        }

      }

      // Re-captured here so ConsoleAppender writes to the real console rather than to the
      // LoggingPrintStreams installed below.
      originalOut = System.out;
      originalErr = System.err;
      ConsoleAppender.setOut(originalOut);
      ConsoleAppender.setErr(originalErr);
      

      String contextPath = ContextManager.getContextPath(ContextManager.getConfigContext());
      File log4jConfigurationFile = null;
      if (contextPath != null) {
        log4jConfigurationFile = new File(contextPath, "log4j.xml");
      }

      // An external log4j.xml in the config context wins and is watched for edits. Otherwise the
      // bundled config/log4j.xml is applied once and never reloaded.
      if (log4jConfigurationFile != null && log4jConfigurationFile.exists() && log4jConfigurationFile.canRead()) {
        new CustomXmlWatchdog(log4jConfigurationFile.getAbsolutePath()).start();
      } else {
        DOMConfigurator.configure(XmlUtils.loadXml(StreamLocator.findStream("config/log4j.xml")).getDocumentElement());
      }

      // Each line printed to System.out is logged at debug level on logger "out", and each line on
      // System.err at error level on "err".
      LoggingPrintStream loggingOut = new LoggingPrintStream(LogFactory.getLog("out"), LogUtils.DEBUG_INT);
      LoggingPrintStream loggingErr = new LoggingPrintStream(LogFactory.getLog("err"), LogUtils.ERROR_INT);
      System.setOut(loggingOut);
      System.setErr(loggingErr);

      log = LogFactory.getLog(Main.class);

      LogUtils.log       = LogFactory.getLog(LogUtils.class);
      LogUtils.console   = LogFactory.getLog("CONSOLE");
      // Falls back to the LogUtils logger when the factory returns null for a named logger.
      if (LogUtils.console == null){
        LogUtils.console = LogUtils.log;
      }
      LogUtils.logFile   = LogFactory.getLog("LOG_FILE");
      if (LogUtils.logFile == null) {
        LogUtils.logFile = LogUtils.log;
      }

    } catch (Exception exception) {
      // Any failure above switches output to a numbered file under ./logs as well as the console;
      // log may remain null afterwards.
      setupOutputFiles();
      exception.printStackTrace();
    }

    // Returns true on every path, including after the catch above.
    return (true);
  }
  
  private static void createLogDirectory() {
    // The logs folder goes under the working context path, while the fallback in setupOutputFiles
    // uses ./logs relative to the process directory.
    String contextPath = ContextManager.getContextPath(ContextManager.getWorkingContext());
      new File(contextPath, "logs").mkdirs();  
    
  }  
  
  /**
   * The finally block logs the banner even if a setup step throws, and launchCore runs only when
   * all four succeed. A license failure in setupClassLoader ends the JVM through System.exit, so
   * no banner appears then.
   */
  private static void startup(final String[] args) throws Throwable{
    try{
      loadProperties();
      configureEnvironment();
      setupClassLoader();
      configureAwt();
    }finally{
      logStartupInfo(args);
    }   
    launchCore();
  }
  
  /**
   * Each file is merged under the current system properties, so values already set win over later
   * files. If system.properties sets x=1 and platform.properties sets x=2, x stays 1, and -D flags
   * beat every file.
   */
  private static void loadProperties() {
    Properties properties = null;
    String applicationPropertiesName;
    
    try {
      properties = loadPropertiesFile(SYSTEM_PROPERTIES);
      properties.putAll(System.getProperties()); // make sure we preserve properties provided at launch
      System.setProperties(properties);
    } catch (IOException e){ /*everything is optional*/  }
    
    try {
      properties = loadPropertiesFile(PLATFORM_PROPERTIES);
      properties.putAll(System.getProperties()); // make sure we preserve properties provided at launch
      System.setProperties(properties);
    } catch (Exception e){ /*everything is optional*/ }
    
    applicationPropertiesName = System.getProperty(APPLICATION_ID_KEY);
    
    // application.properties names the file directly. Otherwise the name comes from
    // application.id, and an unset id yields "null.properties" by string concatenation.
    String propertiesFileName = System.getProperty("application.properties", applicationPropertiesName + ".properties");
    
    properties = null;
    try {
      properties = loadPropertiesFile(propertiesFileName);
      properties.putAll(System.getProperties()); // make sure we preserve properties provided at launch
      System.setProperties(properties);
    } catch (Exception e) {
      // Without logging, set up earlier, the message goes to the console.
      String message = "Unable to load properties: " + applicationPropertiesName + ".properties";
      if (log != null) {
        log.error(message);
      } else {
        System.err.println(message);
      }
    }    
  }
  
  private static void configureEnvironment() {
    try {
      InetAddress inetAddress = InetAddress.getLocalHost();
      String     canonicalHostName  = inetAddress.getCanonicalHostName();
      String     hostName   = inetAddress.getHostName();
      
      // Strips the host prefix to leave the domain. Host "node1" with canonical
      // "node1.lab.internal" gives domain "lab.internal". If canonical is just "node1", indexOf
      // returns -1 and substring(0) keeps "node1".
      if (canonicalHostName.startsWith(hostName)) {
        canonicalHostName = canonicalHostName.substring(canonicalHostName.indexOf(".")+1, canonicalHostName.length());
      }
      
      System.setProperty("machine.name", hostName);
      System.setProperty("domain.name", canonicalHostName);
      
    } catch (Exception e) {/* it isn't vital that these are set */}
    
    // Set before the Toolkit call below so AWT can see it when it initializes.
    System.setProperty("sun.awt.noerasebackground", "true");

    try {
      Toolkit.getDefaultToolkit().setDynamicLayout(true);
      // Failures here, including a missing display, are ignored and the default look and feel
      // stays.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) { /* it isn't vital that these are set */ }
    
    System.setProperty("com.apple.macos.useScreenMenuBar", "true");
    System.setProperty("apple.awt.Antialiasing", "true");
    
  }
  
  private static void setupClassLoader(){
    try{
      // The current context loader becomes the parent. The loader receives the system properties
      // after loadProperties has merged every file into them.
      licenseClassLoader = new LicensedArchiveClassLoader(Thread.currentThread().getContextClassLoader());
      licenseClassLoader.setProperties(System.getProperties());
      Thread.currentThread().setContextClassLoader(licenseClassLoader);
 
      // Set the context class loader when using AWT
      if("true".equalsIgnoreCase(System.getProperty("com.ixleria.gui")) && !SwingUtilities.isEventDispatchThread()){
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            Thread.currentThread().setContextClassLoader(licenseClassLoader);
          }
        });  
      }      
    }catch(Exception exception){
      // Every exception here, not just LicenseException, ends in handleLicenseException, which
      // always exits the JVM.
      handleLicenseException(exception);
    }
  }
  
  private static void configureAwt(){
    System.setProperty("sun.awt.noerasebackground", "true");
    try {
      // Repeats the environment settings; HeadlessException is the only exception absorbed here.
      Toolkit.getDefaultToolkit().setDynamicLayout(true);
    } catch (HeadlessException exception) {
      /*When running in server mode with no head, these settings cannot be set*/
    }    
  }
  
  private static void launchCore() throws Throwable{
    // resolveModuleDir returns null when no candidate directory exists, and that null is passed on
    // to addModuleDir unchanged.
    licenseClassLoader.addModuleDir(resolveModuleDir(CORE_DIR));
    Class launcherClass = licenseClassLoader.loadClass(LAUNCHER_CLASS);
    try{
      // The launcher is created through its no-argument constructor. Failures are logged together
      // with the loader's state and rethrown to the bootstrap thread, which prints them.
      launcherClass.newInstance(); 
    }catch(Throwable throwable){
      log.error(throwable);
      log.error(licenseClassLoader);     
      throw throwable;
    }
  }
  
  // Helper Methods
  
  private static void logStartupInfo(final String[] args){
    String applicationPropertiesName = System.getProperty(APPLICATION_ID_KEY);
    StringBuffer buffer    = new StringBuffer();
    String       separator = System.getProperty("line.separator");

    buffer.append(separator).append("");
    buffer.append(separator).append("");
    buffer.append(separator).append("+----------------------------------------------------------+");
    buffer.append(separator).append("| Main.startup(String["+args.length+"])");
    buffer.append(separator).append("|  ");
    buffer.append(separator).append("|   - time = "+new Date(System.currentTimeMillis()));
    buffer.append(separator).append("|  ");
    // Byte counts are divided by 1,048,576 and truncated, so 268,435,455 free bytes shows as
    // 255MB.
    buffer.append(separator).append("|   - free memory  = "+(int)(Runtime.getRuntime().freeMemory() / (1024 * 1024)) + "MB");
    buffer.append(separator).append("|   - total memory = "+(int)(Runtime.getRuntime().totalMemory() / (1024 * 1024)) + "MB");
    buffer.append(separator).append("|   - max memory   = "+(int)(Runtime.getRuntime().maxMemory() / (1024 * 1024)) + "MB");
    buffer.append(separator).append("");

    // These lines go out straight away through logMessage, so the arguments appear before the
    // banner that is built in the buffer.
    for(int i=0; i<args.length; i++){
      logMessage("|    -args["+i+"] = "+args[i]);
    }

    buffer.append(separator).append("| Application Information");
    buffer.append(separator).append("|   - id      = "+applicationPropertiesName);
    // Keys are derived from the id: with application.id "app" it reads app.date, app.version and
    // app.build.number.
    buffer.append(separator).append("|   - date    = "+System.getProperty(applicationPropertiesName+".date"));
    buffer.append(separator).append("|   - version = "+System.getProperty(applicationPropertiesName+".version"));
    buffer.append(separator).append("|   - build   = "+System.getProperty(applicationPropertiesName+".build.number"));
    buffer.append(separator).append("|");
    buffer.append(separator).append("| Platform Information");
    buffer.append(separator).append("|   - id      = "+System.getProperty(PLATFORM_ID_KEY));
    buffer.append(separator).append("|   - date    = "+System.getProperty(PLATFORM_DATE_PROPERTY_KEY));
    buffer.append(separator).append("|   - version = "+System.getProperty(PLATFORM_VERSION_PROPERTY_KEY));
    buffer.append(separator).append("|   - build   = "+System.getProperty(PLATFORM_BUILD_NUMBER_PROPERTY_KEY));
    buffer.append(separator).append("|");
    buffer.append(separator).append("| User Information");
    buffer.append(separator).append("|   - user.name = "+System.getProperty("user.name"));
    
    // Only at trace level, and only when log exists, does the banner add the license file and
    // every system property sorted by StringComparator.
    if(log!=null && log.isTraceEnabled()){
      buffer.append(separator).append("|");
      buffer.append(separator).append("| License Information");
      try{
        buffer.append(separator).append(LicenseManager.getLicenseManager().getLicenseFile());  
      }catch(Exception exception){}
      
      buffer.append(separator).append("|");
      buffer.append(separator).append("| Full System Properties");
      List sortedProperties = new ArrayList(System.getProperties().keySet());
      Collections.sort(sortedProperties, new StringComparator());
      for (int i = 0; i < sortedProperties.size(); i++) {
        buffer.append(separator).append("|  - ").append(sortedProperties.get(i)).append(" = ").append(System.getProperty((String) sortedProperties.get(i)));
      }      
    }
    
    
    buffer.append(separator).append("|");      
    buffer.append(separator).append("|");
    buffer.append(separator).append("+----------------------------------------------------------+");
    // System.out at this point is normally the LoggingPrintStream, so the banner is logged at
    // debug level on logger "out".
    logMessage(buffer);    
  }
  
  private static Properties loadPropertiesFile(String file) throws IOException {
    Properties properties = new Properties();
    InputStream in = null;
    try {
      in = StreamLocator.findStream(file, new Main());
      if (in == null) {
        in = StreamLocator.findStream(file, ContextManager.getWorkingContext());
      }
      // When both lookups return null, Properties.load throws NullPointerException. Like any other
      // failure, it becomes the IOException below, and the original cause is not attached.
      properties.load(in);
    } catch(Exception exception) {
      throw new IOException("Can't load properties: " + file);
    } finally {
      if (in != null) {
        in.close();
      }
    }
    return (properties);
  }
  
  /**
   * module.dirs is a comma-separated list, checked in order, and the first candidate holding dir
   * wins. For "a,b" it tries a/modules/com.ixleria.core, then b/modules/com.ixleria.core. If
   * getCanonicalPath fails, the next candidate is tried. Returns null if none exist.
   */
  private static String resolveModuleDir(String dir) {
    String moduleDirs = System.getProperty(MODULE_DIRS_PROPERTY_KEY);
    if (moduleDirs == null) {
      // With no module.dirs, the core is looked for at ./modules/com.ixleria.core.
      moduleDirs = "."; // the current directory is assumed
    }

    // Entries are not trimmed, so "a, b" makes the second candidate " b/modules/com.ixleria.core",
    // with a leading space.
    String[] candidates = moduleDirs.split(",");
    for (int i = 0; i < candidates.length; i++) {
      File moduleDir = new File(candidates[i]+"/"+dir);
      if (moduleDir.exists()) {
        try{
          return (moduleDir.getCanonicalPath());
        }catch(Exception exception){
          exception.printStackTrace();
        }
      }
    }
    return (null);
  }
  
  private static void handleLicenseException(Exception exception){
    logMessage("handleLicenseException("+exception+")");
    exception.printStackTrace(); 
    try{
      // Each known LicenseException type shows a modal error dialog with a title and icon but no
      // message text. Other exceptions show nothing and go straight to the finally block.
      if(exception instanceof LicenseException){
        switch(((LicenseException)exception).getType()){
          case LicenseException.EXPIRED_LICENSE:
            JOptionPane.showMessageDialog(null, null, 
                                          "License is Expired", 
                                          JOptionPane.ERROR_MESSAGE, 
                                          new ImageIcon(StreamUtils.read2Array(StreamLocator.findStream("images/licenseExpired.gif"))));
            break;
          case LicenseException.INCOMPATIBLE_PRODUCT_VERSION:
            JOptionPane.showMessageDialog(null, null, 
                                          "Incompatible Product Version", 
                                          JOptionPane.ERROR_MESSAGE, 
                                          new ImageIcon(StreamUtils.read2Array(StreamLocator.findStream("images/needLicense.gif"))));            
            break;
          case LicenseException.LICENSE_NOT_FOUND:
            JOptionPane.showMessageDialog(null, null, 
                                          "License Not Found", 
                                          JOptionPane.ERROR_MESSAGE, 
                                          new ImageIcon(StreamUtils.read2Array(StreamLocator.findStream("images/needLicense.gif"))));
            break;
          default:
            JOptionPane.showMessageDialog(null, null, 
                                          "License Error", 
                                          JOptionPane.ERROR_MESSAGE, 
                                          new ImageIcon(StreamUtils.read2Array(StreamLocator.findStream("images/licenseException.gif"))));
            break;              
        }  
      }
    }catch(Exception forfiet){ // do not allow errors determining license exceptions to prevent the licensing from working
      forfiet.printStackTrace();
    }finally{
      try{
        LicenseManager.getLicenseManager().deactivateLicense(); 
      }catch(Throwable forfiet){/* if license deactivation fails for some reason, there isn't much we can do about it */}
      // The process ends with status 0 whatever the cause, after deactivation has been attempted.
      System.exit(0);
    }    
  }
  
  
  private static boolean setupOutputFiles() {
    try {
      File dir           = new File("logs");
      File outFile       = null;
      
      dir.mkdirs();
      
      // Each slot i from 0 to 99 is claimed by creating its .lck file, which is deleted on exit,
      // so concurrent instances pick different slots. If designer.out.lck and designer.1.out.lck
      // exist, this run writes designer.2.out.
      for (int i = 0; i < 100; i++) {
        String logFileName     = (i==0 ? "designer.out.lck" : "designer."+i+".out.lck");
        String outFileName     = (i==0 ? "designer.out"     : "designer."+i+".out");
        File   logFile         = new File(dir, logFileName);

        if(logFile.exists()){
          continue;
        }else{
          outFile       = new File(dir, outFileName);
          logFile.createNewFile();
          logFile.deleteOnExit();
          break;
        }
      }
      
      // If all 100 slots are taken, outFile stays null, the streams are left unchanged and the
      // method still returns true.
      if(outFile != null){
        PrintStream out = new PrintStream(new FileOutputStream(outFile));
        // Out and err share one file stream, and each still echoes to its original console stream.
        splitOut = new SplitPrintStream(out, originalOut);
        splitErr = new SplitPrintStream(out, originalErr);
        System.setOut(splitOut);
        System.setErr(splitErr);
      } 
      return(true); 
    } catch (Exception exception) {
      exception.printStackTrace();
      return(false);
    }
  }
  
  /**
   * Goes through whatever System.out is at the time, so the destination depends on which logging
   * setup ran.
   */
  private static void logMessage(Object object){
    System.out.println(object);
  }
  
  
  /**
   * Check if the Java Virtual Machine is compatible.
   * 
   * @return true if compatible, false otherwise.
   */
  private boolean isJavaVersionCompatible() {


    String jvmVersion = System.getProperty("java.version");

    if (jvmVersion == null || jvmVersion.length() == 0) {
      // If we can't resolve the JVM version assume we are OK and try to
      // continue
      return true;
    }


    if (REQUIRED_JAVA_VERSION == null || REQUIRED_JAVA_VERSION.length() == 0) {
      return true;
    }

    // For "1.5.0_06": first dot at 1, last dot at 3, underscore at 5, giving tokens 1, 5 and 0. A
    // '-' is used when there is no '_', as in "1.6.0-ea".
    int elementToken1_OffSet   = jvmVersion.indexOf('.');
    int elementToken2_OffSet   = jvmVersion.lastIndexOf('.');
    int elementToken34_OffSet  = jvmVersion.indexOf('_');

    if (elementToken34_OffSet == -1) {
      elementToken34_OffSet = jvmVersion.indexOf('-');
    }

    int reqdtoken1_OffSet   = REQUIRED_JAVA_VERSION.indexOf('.');
    int reqdtoken2_OffSet   = REQUIRED_JAVA_VERSION.lastIndexOf('.');


    // Both versions need two distinct dots to be compared; a version such as "9" skips the check
    // and returns true.
    if (elementToken1_OffSet != -1 && elementToken2_OffSet != -1 && elementToken1_OffSet != elementToken2_OffSet && reqdtoken1_OffSet != -1 && reqdtoken2_OffSet != -1
        && reqdtoken1_OffSet != reqdtoken2_OffSet) {

      try {
        int jvmToken1 = Integer.parseInt(jvmVersion.substring(0, elementToken1_OffSet));
        int jvmToken2 = Integer.parseInt(jvmVersion.substring(elementToken1_OffSet + 1, elementToken2_OffSet));
        int jvmToken3 = 0; 

        if (elementToken34_OffSet != -1) {
          jvmToken3 = Integer.parseInt(jvmVersion.substring(elementToken2_OffSet + 1, elementToken34_OffSet));

        } else {
          jvmToken3 = Integer.parseInt(jvmVersion.substring(elementToken2_OffSet + 1));
        }

        int reqdjvmToken1 = Integer.parseInt(REQUIRED_JAVA_VERSION.substring(0, reqdtoken1_OffSet));
        int reqdjvmToken2 = Integer.parseInt(REQUIRED_JAVA_VERSION.substring(reqdtoken1_OffSet + 1, reqdtoken2_OffSet));
        int reqdjvmToken3 = Integer.parseInt(REQUIRED_JAVA_VERSION.substring(reqdtoken2_OffSet + 1));

        // Compares major, then minor, then patch. "1.4.2_08" against 1.5.0 has equal majors but 4
        // < 5, so it falls through to the messages and returns false.
        if (jvmToken1 == reqdjvmToken1 && jvmToken2 == reqdjvmToken2 && jvmToken3 == reqdjvmToken3) {
          return true;

        } else if (jvmToken1 > reqdjvmToken1) {
          return true;

        } else if (jvmToken1 == reqdjvmToken1 && jvmToken2 > reqdjvmToken2) {
          return true;

        } else if (jvmToken1 == reqdjvmToken1 && jvmToken2 == reqdjvmToken2 && jvmToken3 > reqdjvmToken3) {
          return true;
        }

        System.out.println("Incompatible JVM version detected.");
        System.out.println("System currently using version: " + jvmVersion);
        System.out.println("Designer needs version: " + REQUIRED_JAVA_VERSION + " or greater.");
        return false;

      } catch (NumberFormatException nfe) {
        System.out.println("Cannot convert version number - " + jvmVersion);
      }

      return false;
    }

    return true;
  }
  
  
  /**
   * Passes uncaught throwables to the JVM default handler when one is set; otherwise prints the
   * trace, plus countStackFrames for StackOverflowError.
   */
  static class LoggingThreadGroup extends ThreadGroup{
    public LoggingThreadGroup(String name) {
      super(name);
    }
    public void uncaughtException(Thread thread, Throwable throwable) {
      Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
      if(handler!=null){
        handler.uncaughtException(thread, throwable);
      }else{
        throwable.printStackTrace();
        if(throwable instanceof StackOverflowError){
          System.out.println(thread.countStackFrames());
        }
      }
    }
  }
  
  static class CustomXmlWatchdog extends FileWatchdog {
    /**
     * log4j's FileWatchdog constructor marks the thread daemon and already runs the first check,
     * so doOnChange configures log4j once before start. log is still null at that moment.
     */
    protected CustomXmlWatchdog(String fileName) {
      super(fileName);
      setName("Main_Logging_Config_Watchdog");
      setPriority(Thread.MIN_PRIORITY);
      // Checks the file's modification time every 120,000 ms, i.e. every two minutes.
      setDelay(120000);
    }

    protected void doOnChange() {
      try {
          if (log != null) {
              log.info("Reloading Log4j Xml Configuration");
          }

          // Reloads the whole file from disk; a parse or read failure is only printed.
          DOMConfigurator.configure(XmlUtils.loadXml(new FileInputStream(filename)).getDocumentElement());
      } catch(Exception exception) {
        exception.printStackTrace();
      }
    }
  } 

}
