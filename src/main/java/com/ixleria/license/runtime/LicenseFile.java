package com.ixleria.license.runtime;

import com.ixleria.io.StreamUtils;
import com.ixleria.license.util.Base32Util;
import com.ixleria.naming.ContextManager;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.Resource;

/**
 * Represents the installed change-editor license. The installed
 * license key text file is decoded/parsed using the private loadFile2
 * method. Users of this class may retrieve and validate license
 * information through an instance of this class.
 * <p>
 */
public final class LicenseFile {
    // key placeholders
    private static final byte[] loaderKey = new byte[]{0, 0, 0, 0, 0, 0, 0};
    private static final byte[] propertiesKey = new byte[]{0, 0, 0, 0, 0, 0, 0};
    private static final byte[] userPropertiesKey = new byte[]{0, 0, 0, 0, 0, 0, 0};

    private static final String cipherAlgorithm = "Blowfish";
    // standard licenses

    /**
     * Property Key for user name of this license file
     */
    public static final String USER_NAME = "userName";

    /**
     * Property Key for company name associated with this license file
     */
    public static final String COMPANY_NAME = "companyName";

    /**
     * Property key for the expiration date of this Change-Editor installation
     */
    public static final String EXPIRATION_DATE = "expirationDate";

    /**
     * Property key for the licenseID
     */
    public static final String LICENSE_ID = "licenseID";

    /**
     * Property key for issuance date of this license
     */
    public static final String DATE_ISSUED = "dateIssued";

    /**
     * Property key for person that issued this license
     */
    public static final String ISSUED_BY = "issuedBy";

    /**
     * Property key for the Edition Major Version
     */
    public static final String MAJOR_VERSION_NUMBER = "majorVersionNumber";

    /**
     * Property key for the Edition Minor Version
     */
    public static final String MINOR_VERSION_NUMBER = "minorVersionNumber";

    /**
     * Property key for the Edition Release Number
     */
    public static final String RELEASE_NUMBER = "releaseNumber";

    /**
     * Property key for the Edition Build Number
     */
    public static final String BUILD_NUMBER = "buildNumber";

    /**
     * Property key for the Edition name
     */
    public static final String EDITION_NAME = "editionName";

    /**
     * Property key for the Edition ID's
     */
    public static final String EDITION_IDS = "editionIDs";

    /**
     * Property keys which must always be present in license file
     */
    public static final String[] REQUIRED_PROPS = {
        USER_NAME,
        COMPANY_NAME,
        ISSUED_BY,
        MAJOR_VERSION_NUMBER,
        MINOR_VERSION_NUMBER,
        RELEASE_NUMBER,
        BUILD_NUMBER,
        EDITION_NAME,
        EDITION_IDS,
    };
    // optional licenses

    /**
     * Property key for the Module Codes
     */
    public static final String MODULE_CODES = "moduleCodes";

    /**
     * Property key prefix for the Module Codes
     */
    public static final String MODULE_CODE = "moduleCode.";

    /**
     * Property key for the Activation ID
     * <p/>
     * An Activation ID may be contained within the properties of the license. If present, it
     * should be used in all communication with a designated Activation Host.
     */
    public static final String ACTIVATION_ID = "activationID";

    /**
     * Property key for the list of Activation Hosts
     */
    public static final String ACTIVATION_HOSTS = "activationHosts";


    String userName;
    String companyName;
    long expirationDate;
    String licenseId;
    String activationId;
    long dateIssued;
    String issuedBy;
    int majorVersionNumber;
    int minorVersionNumber;
    int releaseNumber;
    int buildNumber;
    String editionName;
    String editionIds;
    HashMap moduleCodes;
    ArrayList certificates;
    URL[] activationHosts;

    String licensePath;
    protected Properties properties;

    Log log;
    boolean traceEnabled;

    /**
     * Create an empty LicenseFile.
     */
    public LicenseFile() {
        activationHosts = new URL[0];
        log = LogFactory.getLog("com.ixleria.license.runtime.LicenseFile");
        traceEnabled = log.isTraceEnabled();
        moduleCodes = null;
        certificates = new ArrayList();

        licensePath = null;
        properties = null;
    }

    /**
     * Create a new LicenseFile using specified Change Editor's
     * installation context to load the license file.
     */
    public LicenseFile(String licensePath)
            throws Exception, GeneralSecurityException, IOException, ClassNotFoundException, InvalidClassException {
        activationHosts = new URL[0];
        log = LogFactory.getLog("com.ixleria.license.runtime.LicenseFile");
        traceEnabled = log.isTraceEnabled();
        moduleCodes = null;
        certificates = new ArrayList();

        this.licensePath = null;
        properties = null;


        this.licensePath = licensePath;

        // Load the lic file
        byte[] raw = loadInstallFile(licensePath);


        // Decrypt the JAR contained in the lic file
        byte[] bytes = decryptData2(raw, loaderKey);
        ByteArrayInputStream jarStream = new ByteArrayInputStream(bytes);
        JarInputStream jis = new JarInputStream(jarStream, true);

        int bytecount = 0;
        JarEntry entry = null;
        for (int i = 0; i < 1000; i++) {
            entry = jis.getNextJarEntry();
            if (entry != null) {
                if (traceEnabled) {
                    log.trace("  - found jar entry: " + entry.getName() + " - " + entry.getSize() + "b");
                }
                if (entry.getName().equals("license.dat")) {
                    bytecount = (int) entry.getSize();
                    break;
                }
            } else {

                break;
            }
            entry = null;
        }


        Properties fileProperties = (Properties) xmlDecode2(decryptData2(StreamUtils.read2Array(jis), propertiesKey));
        loadProperties(fileProperties);
        setCertificates2(entry.getCertificates());

        // load user settings.
        loadUserProperties();
    }

    protected void loadUserProperties() {
        try {

            String userPropFileName = System.getProperty("application.id") + ".license.properties";

            byte[] rawFile = Base32Util.decode(loadFile2(ContextManager.getUserApplicationHomeContext(), userPropFileName));

            // Decrypt the user properties
            byte[] bytes = decryptData2(rawFile, userPropertiesKey);
            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
            Properties tmp = new Properties();
            tmp.load(stream);
            stream.close();
            loadProperties(tmp);
        } catch (Exception e) {
        }
    }

    public void deactivate() {
        try {
            String userPropFileName = System.getProperty("application.id") + ".license.properties";
            ContextManager.getUserApplicationHomeContext().unbind(userPropFileName);
        } catch (NamingException e) {
        }
    }

    public void activate(String key) throws Exception {
        deactivate();
        String userPropFileName = System.getProperty("application.id") + ".license.properties";
        ContextManager.getUserApplicationHomeContext().rebind(userPropFileName, new Resource(key.getBytes()));
        loadUserProperties();
    }

    public String getProperty(String name) {
        return properties.getProperty(name);
    }

    private Object xmlDecode2(byte[] buffer) {
        if (traceEnabled) {
            log.trace("xmlDecode(byte[" + buffer.length + "]");
        }
        XMLDecoder d = new XMLDecoder(new ByteArrayInputStream(buffer));
        Object obj = d.readObject();
        d.close();

        if (traceEnabled) {
            log.trace(" <- " + obj);
        }
        return obj;
    }

    /**
     * Loads the specified file from the installation context.
     */
    private byte[] loadInstallFile(String path) throws Exception {
        return loadFile2(ContextManager.getInstallContext(), path);
    }

    private byte[] loadFile2(Context ctx, String path) throws Exception {
        if (traceEnabled) {
            log.trace("loadFile(" + path + ")");
        }
        byte[] raw = StreamUtils.read2Array(((Resource) ctx.lookup(path)).streamContent());

        if (traceEnabled) {
            log.trace("<- byte[" + raw.length + "]");
        }

        return raw;
    }

    /**
     * Decrypts data with the given Blowfish key.
     */
    private byte[] decryptData2(byte[] data, byte[] key) throws Exception {
        if (traceEnabled) {
            log.trace("decryptData(data, key)");
        }
        SecretKeySpec kspec = new SecretKeySpec(key, cipherAlgorithm);
        Cipher cipher = Cipher.getInstance(cipherAlgorithm);
        cipher.init(Cipher.DECRYPT_MODE, kspec);
        return cipher.doFinal(data);
    }

    private void setCertificates2(Certificate[] c) {
        if (c != null) {
            if (traceEnabled) {
                log.trace("setCertificates(Certificate[" + c.length + "])");
                for (int i = 0; i < c.length; i++) {
                    log.trace("  cert[" + i + "] = " + ((X509Certificate) c[i]).getSubjectDN());
                }
            }
            certificates.addAll(Arrays.asList(c));
        }
    }

    private void loadProperties(Properties newProps) {
        try {
            this.properties = newProps;

            // Load Basic Info
            userName = this.properties.getProperty(USER_NAME, userName);
            companyName = this.properties.getProperty(COMPANY_NAME, companyName);
            licenseId = this.properties.getProperty(LICENSE_ID, licenseId);

            // Optional Activation id?
            activationId = this.properties.getProperty(ACTIVATION_ID, activationId);

            // Load Expiration Date
            String expirationDateStr = this.properties.getProperty(EXPIRATION_DATE);
            if ((expirationDateStr == null) || "".equals(expirationDateStr)) {
                expirationDate = -1L;
            } else {
                try {
                    long tmpExpirationDate = Long.parseLong(expirationDateStr);
                    expirationDate = tmpExpirationDate;
                } catch (NumberFormatException nfe) {
                    try {
                        DateFormat expFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a z");
                        expFormat.setLenient(true);
                        Date expDate = expFormat.parse(expirationDateStr);
                        expirationDate = expDate.getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Load Issued Dates
            dateIssued = Long.parseLong(this.properties.getProperty(DATE_ISSUED, dateIssued + ""));
            issuedBy = this.properties.getProperty(ISSUED_BY, issuedBy);

            // Load Version Info
            majorVersionNumber = Integer.parseInt(this.properties.getProperty(MAJOR_VERSION_NUMBER, majorVersionNumber + ""));
            minorVersionNumber = Integer.parseInt(this.properties.getProperty(MINOR_VERSION_NUMBER, minorVersionNumber + ""));
            releaseNumber = Integer.parseInt(this.properties.getProperty(RELEASE_NUMBER, releaseNumber + ""));
            buildNumber = Integer.parseInt(this.properties.getProperty(BUILD_NUMBER, buildNumber + ""));

            editionName = this.properties.getProperty(EDITION_NAME, editionName);
            editionIds = this.properties.getProperty(EDITION_IDS, editionIds);

            // Load Module Codes (Optional Licenses)
            if (this.properties.getProperty(MODULE_CODES) != null) {
                if (moduleCodes == null) {
                    moduleCodes = new HashMap();
                }
                moduleCodes.putAll(LicenseManager.getModuleCodes(this.properties));
            }

            // Activation Hosts
            String activationList = this.properties.getProperty(ACTIVATION_HOSTS);
            if (activationList != null) {
                String elements[] = activationList.split(",");

                activationHosts = new URL[elements.length];

                for (int i = 0; i < elements.length; i++) {
                    try {
                        activationHosts[i] = new URL(elements[i]);
                    } catch (Exception ex) {
                        log.error("Unknown activation host:" + elements[i], ex);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /// PUBLIC METHODS

    /**
     * Returns a string representation of this license file.
     */
    public String toString() {
        StringBuffer str = new StringBuffer();
        String lineFeed = System.getProperty("line.separator");

        str.append(lineFeed);
        str.append("+----------------------------------------------------------+").append(lineFeed);
        str.append("| License File Information").append(lineFeed);
        str.append("|").append(lineFeed);
        str.append("|   - User Name             = ").append(userName).append(lineFeed);
        str.append("|   - Company Name          = ").append(companyName).append(lineFeed);
        str.append("|   - Expires               = ").append(new Date(expirationDate).toString()).append(lineFeed);
        str.append("|").append(lineFeed);
        str.append("|   - License ID            = ").append(licenseId).append(lineFeed);
        str.append("|   - Date Issued           = ").append(new Date(dateIssued).toString()).append(lineFeed);
        str.append("|   - License Issued By     = ").append(issuedBy).append(lineFeed);
        str.append("|").append(lineFeed);
        str.append("|   - Version               = ").append(majorVersionNumber).append(".").append(minorVersionNumber).append(".").append(releaseNumber).append(".").append(buildNumber).append(lineFeed);
        str.append("|   - Edition IDs           = ").append(editionIds).append(lineFeed);
        str.append("|").append(lineFeed);
        str.append("|   - Activation Hosts      = ").append(new ArrayList(Arrays.asList(activationHosts))).append(lineFeed);
        str.append("|").append(lineFeed);
        str.append("|   - License Codes").append(lineFeed);
        if (moduleCodes != null) {
            String module = null;
            for (Iterator i = moduleCodes.keySet().iterator(); i.hasNext(); ) {
                module = (String) i.next();
                str.append("       " + module + " = " + moduleCodes.get(module)).append(lineFeed);
            }
        } else {
            str.append("       - NO LICENSE CODES").append(lineFeed);
        }

        str.append("|").append(lineFeed);
        str.append("| Certificates").append(lineFeed);
        if (certificates.size() > 0) {
            str.append("|").append(lineFeed);
            for (int i = 0; i < certificates.size(); i++) {

                X509Certificate cert = (X509Certificate) certificates.get(i);

                str.append("|  " + cert.getSubjectDN()).append(lineFeed);
                str.append("|").append(lineFeed);
                str.append("|").append(lineFeed);
                str.append("|").append(lineFeed);
            }
        } else {
            str.append("| ").append(lineFeed);
            str.append("|  WARNING!!!! THIS LICENSE IS MISSING SIGNER INFORMATION").append(lineFeed);
        }
        str.append("| ").append(lineFeed);
        str.append("+----------------------------------------------------------+").append(lineFeed);
        return str.toString();
    }

    /**
     * Returns the build number of the Change-Editor product.
     */
    public int getBuildNumber() {
        return buildNumber;
    }

    /**
     * Returns this license file's list of certificates. The list is a copy
     * of this object's actual list. Changes made to the returned list will
     * not affect this LicenseFile object, nor will it affect the list
     * returned by future calls to this method.
     *
     * @return This license file's list of X509.Certificates.
     */
    public List getCertificates() {
        return (List) certificates.clone();
    }

    /**
     * Returns the name of the company that this change-editor license
     * is issued to.
     *
     * @return The name of the company that this change-editor license
     *         is issued to.
     */
    public String getCompanyName() {
        return companyName;
    }

    /**
     * Returns a long representing the date this license was issued.
     *
     * @return A long representing the date this license was issued.
     */
    public long getDateIssued() {
        return dateIssued;
    }

    /**
     * Returns the edition ids of this license file.
     */
    public String getEditionIDs() {
        return editionIds;
    }

    /**
     * Returns the edition name of this license file
     */
    public String getEditionName() {
        return editionName;
    }

    /**
     * Returns a long representing the date this installation of
     * Change-Editor will expire. If this installation never expires
     * then this returns -1.
     *
     * @return A long representing the date this installation of
     *         Change-Editor will expire.
     */
    public long getExpirationDate() {
        return expirationDate;
    }

    /**
     * Returns the name of the person that created this Change-Editor
     * installation license.
     *
     * @return The name of the person that created this Change-Editor
     *         installation license.
     */
    public String getIssuedBy() {
        return issuedBy;
    }

    /**
     * Returns a copy of the module codes granted to this license.
     */
    public Map getModuleCodes() {
        if (moduleCodes != null) {
            return (Map) moduleCodes.clone();
        } else {
            return null;
        }
    }

    /**
     * Returns the ID that uniquely defined this license.
     */
    public String getLicenseID() {
        return this.licenseId;
    }

    /**
     * Returns the major version number of the Change-Editor product .
     * <br>(i.e. X.1.4.2 where X = Major Version Number)
     *
     * @return The Edition Major Version.
     */
    public int getMajorVersionNumber() {
        return majorVersionNumber;
    }

    /**
     * Returns the minor version number of the Change-Editor product.
     * <br>(i.e. 1.X.4.2 where X = Minor Version Number)
     *
     * @return The Edition Minor Version.
     */
    public int getMinorVersionNumber() {
        return minorVersionNumber;
    }

    /**
     * Returns the release number of the Change-Editor product.
     * <br>(i.e. 1.4.X.2 where X = Release Number)
     *
     * @return The Edition Release Number.
     */
    public int getReleaseNumber() {
        return releaseNumber;
    }

    /**
     * Returns the name of the person that this change-editor license
     * is issued to.
     *
     * @return The name of the person that this change-editor license
     *         is issued to.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Returns an activation id exactly as it was read from this license file.
     *
     * @see #getActivationHosts()
     */
    public String getActivationID() {
        return activationId;
    }

    /**
     * Returns the known activation hosts found within this license file.
     */
    public URL[] getActivationHosts() {
        URL[] tmp = new URL[activationHosts.length];
        System.arraycopy(activationHosts, 0, tmp, 0, activationHosts.length);
        return tmp;
    }

    public static void main(String args[]) throws Exception {
        String srcFile = "./license.lic";
        if (args.length > 0) {
            srcFile = args[0];
        }
        LicenseFile file = new LicenseFile(srcFile);
        System.out.println(file);
    }
}
