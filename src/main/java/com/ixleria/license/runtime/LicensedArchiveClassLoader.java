package com.ixleria.license.runtime;

import com.ixleria.naming.JarContext;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarFile;

import org.apache.naming.resources.Resource;

/**
 * Loads classes from the libraries of licensed module archives. The licence manager is asked for
 * the licence when the properties are set, so that without a valid licence nothing loads.
 */
public class LicensedArchiveClassLoader extends ClassLoader {

    protected Properties properties = null;
    protected LicenseManager licenseManager = null;
    protected List moduleDirs = new ArrayList();
    /**
     * Names of the libraries, and a JarContext over each one's {name, URL} or {name, byte[]} pair
     * from LicenseManager.getModuleLibs.
     */
    protected List libs = new ArrayList();
    protected List libContexts = new ArrayList();

    public LicensedArchiveClassLoader(ClassLoader parent) {
        super(parent);
    }

    public void setProperties(Properties properties) throws Exception {
        this.properties = properties;
        licenseManager = LicenseManager.getLicenseManager(properties);
    }

    /**
     * Opens the module's archive through its context and adds its libraries.
     */
    public void addModuleDir(String moduleDir) throws Exception {
        licenseManager.getModuleContext(moduleDir);
        moduleDirs.add(moduleDir);
        List moduleLibs = licenseManager.getModuleLibs(moduleDir);
        if (moduleLibs == null) {
            return;
        }
        for (int i = 0; i < moduleLibs.size(); i++) {
            Object[] lib = (Object[]) moduleLibs.get(i);
            String name = (String) lib[0];
            if (lib[1] instanceof URL) {
                libContexts.add(new JarContext(name, new JarFile(new File(((URL) lib[1]).toURI()))));
            } else {
                libContexts.add(new JarContext(name, (byte[]) lib[1]));
            }
            libs.add(name);
        }
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        String entryName = name.replace('.', '/') + ".class";
        for (int i = 0; i < libContexts.size(); i++) {
            try {
                Resource resource = (Resource) ((JarContext) libContexts.get(i)).lookup(entryName, true);
                if (resource != null) {
                    byte[] bytes = resource.getContent();
                    return defineClass(name, bytes, 0, bytes.length);
                }
            } catch (javax.naming.NamingException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        throw new ClassNotFoundException(name);
    }

    public String toString() {
        return "LicensedArchiveClassLoader: moduleDirs=" + moduleDirs + ", libs=" + libs;
    }
}
