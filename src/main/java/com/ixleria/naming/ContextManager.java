package com.ixleria.naming;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.directory.DirContext;

import org.apache.naming.resources.FileDirContext;

/**
 * Static facade over directory contexts. Directory paths and root-level contexts are worked out on
 * first use and then kept in static fields for the rest of the JVM's life. Per-context lookups are
 * passed to ContextManagerFactory.
 */
public class ContextManager {

	protected final static String DEFAULT_CONTEXT_PATH = "./";
	/**
	 * A Hashtable, so a null name or context throws NullPointerException. Entries here take
	 * precedence only in getContext(Object); the temp, settings, config and data getters always go
	 * to the manager.
	 */
	protected static Map namedContexts = new Hashtable();
	/**
	 * System property name, the value of which specifies the corresponding context path.
	 */
	public final static String INSTALL_CONTEXT_PATH_SYSTEM_PROPERTY_KEY = "com.ixleria.naming.context.install.path";
	/**
	 * System property name, the value of which specifies the corresponding context path.
	 */
	public final static String ROOT_CONTEXT_PATH_SYSTEM_PROPERTY_KEY = "com.ixleria.naming.context.root.path";
	/**
	 * System property name, the value of which specifies the corresponding context path.
	 */
	public static final String WORKING_CONTEXT_PATH_SYSTEM_PROPERTY_KEY = "com.ixleria.naming.context.working.path";
	/**
	 * System property name, the value of which specifies the corresponding context path.
	 */
	public static final String USER_HOME_CONTEXT_PATH_SYSTEM_PROPERTY_KEY = "com.ixleria.naming.context.user.home.path";
	/**
	 * System property name, the value of which specifies the corresponding context path.
	 */
	public static final String USER_APPLICATION_HOME_CONTEXT_PATH_SYSTEM_PROPERTY_KEY = "com.ixleria.naming.context.user.application.home.path";
	/**
	 * Name of the working directory relative to the current user directory.
	 */
	public static final String WORKING_PATH = ".working";
	/**
	 * Each of these fields is set on first access and never reset, so changing a system property
	 * afterwards has no effect here.
	 */
	protected static String WORKING_DIR = null;
	protected static String INSTALL_DIR = null;
	protected static String ROOT_DIR = null;
	protected static String USER_HOME_DIR = null;
	protected static String USER_APPLICATION_HOME_DIR = null;
	protected static DirContext WORKING_CONTEXT = null;
	protected static DirContext INSTALL_CONTEXT = null;
	protected static DirContext ROOT_CONTEXT = null;
	protected static DirContext USER_HOME_CONTEXT = null;
	protected static DirContext USER_APPLICATION_HOME_CONTEXT = null;

	public synchronized static IContextManager getManager(Object context) {
		return ContextManagerFactory.getManager(context);
	}
	public synchronized static void addNamedContext(Object name, Context context) {
		namedContexts.put(name, context);
	}
	public synchronized static void removeNamedContext(Object name) {
		namedContexts.remove(name);
	}
	/**
	 * Resolution order: an IContextual is replaced by its provider, and a provider by its path.
	 * When either is null, the object tried last is checked directly against String,
	 * FileDirContext and ChainedContext. Anything else, including null, gives null.
	 */
	public static String getContextPath(Object contextual) {
		if(contextual instanceof IContextual) {
			IContextProvider contextProvider = ((IContextual) contextual).getContextProvider(); 
			if(contextProvider != null) {
				contextual = contextProvider;
			}
		}
		if(contextual instanceof IContextProvider) {
			String path = ((IContextProvider) contextual).getContextPath();
			if(path != null) {
				contextual = path;
			}
		}
		if(contextual instanceof String) {
			return (String) contextual;
		}
		else if(contextual instanceof FileDirContext) {
			return ((FileDirContext) contextual).getDocBase();
		}
		else if(contextual instanceof ChainedContext) {
			return ((ChainedContext) contextual).getContextPath();
		}
		return null;
	}
	/**
	 * Root context.
	 */
	public synchronized static DirContext getRootContext() {
		// A failure is only printed, and the next call sees whatever was stored in ROOT_CONTEXT.
		if(ROOT_CONTEXT == null) {
			try {
				ROOT_CONTEXT = new FileDirContext();
				((FileDirContext) ROOT_CONTEXT).setDocBase(getRootDir());
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return ROOT_CONTEXT;
	}
	/**
	 * Returns the context associated with the application install location.
	 * 
	 * @return the context associated with the application install location.
	 */
	public synchronized static DirContext getInstallContext() {
		// Unlike getRootContext, any exception from setDocBase propagates to the caller.
		if(INSTALL_CONTEXT == null) {
			FileDirContext context = new FileDirContext();
			context.setDocBase(getInstallDir());
			INSTALL_CONTEXT = context;
		}
		return INSTALL_CONTEXT;
	}
	/**
	 * Returns the context associated with the application working location.
	 * 
	 * @return the context associated with the application working location.
	 */
	public synchronized static DirContext getWorkingContext() {
		if(WORKING_CONTEXT == null) {
			FileDirContext context = new FileDirContext();
			new File(getWorkingDir()).mkdirs();
			context.setDocBase(getWorkingDir());
			WORKING_CONTEXT = context;
		}
		return WORKING_CONTEXT;
	}
	/**
	 * Returns the user home context.
	 * 
	 * @return the user home context.
	 */
	public synchronized static DirContext getUserHomeContext() {
		if(USER_HOME_CONTEXT == null) {
			FileDirContext context = new FileDirContext();
			context.setDocBase(getUserHomeDir());
			USER_HOME_CONTEXT = context;
		}
		return USER_HOME_CONTEXT;
	}
	/**
	 * Returns the application user home context.
	 * 
	 * @return the application user home context.
	 */
	public synchronized static DirContext getUserApplicationHomeContext() {
		if(USER_APPLICATION_HOME_CONTEXT == null) {
			FileDirContext context = new FileDirContext();
			context.setDocBase(getUserApplicationHomeDir());
			USER_APPLICATION_HOME_CONTEXT = context;
		}
		return USER_APPLICATION_HOME_CONTEXT;
	}
	/**
	 * Root directory.
	 * 
	 * @return the root directory.
	 */
	public static String getRootDir() {
		if(ROOT_DIR == null) {
			try {
				// The canonical form of "/" depends on the platform. If it fails, null is returned
				// and the next call tries again.
				ROOT_DIR = new File("/").getCanonicalPath();
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return ROOT_DIR;
	}
	/**
	 * Returns the application working directory.
	 * 
	 * @return the application working directory.
	 */
	public static String getWorkingDir() {
		if(WORKING_DIR == null) {
			// Example: user.dir=/opt/app and application.id=foo give /opt/app/.working/foo. The
			// override property, when set, replaces this default entirely.
			WORKING_DIR = System.getProperty("user.dir") + "/" + WORKING_PATH;
			// if application id is present, create the working directory at the application level
			String applicationId = System.getProperty("application.id");
			if(applicationId != null) {
				WORKING_DIR += ("/" + applicationId);
			}
			WORKING_DIR = System.getProperty(WORKING_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, WORKING_DIR);
		}
		return WORKING_DIR;
	}
	/**
	 * Returns the application install directory.
	 * 
	 * @return the application install directory.
	 */
	public static String getInstallDir() {
		if(INSTALL_DIR == null) {
			// Defaults to user.dir unless the install override property is set.
			INSTALL_DIR = System.getProperty("user.dir");
			INSTALL_DIR = System.getProperty(INSTALL_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, INSTALL_DIR);
		}
		return INSTALL_DIR;
	}
	/**
	 * Returns the home directory.
	 * 
	 * @return the home directory.
	 */
	public static String getUserHomeDir() {
		if(USER_HOME_DIR == null) {
			USER_HOME_DIR = System.getProperty("user.home");
			USER_HOME_DIR = System.getProperty(USER_HOME_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, USER_HOME_DIR);
		}
		return USER_HOME_DIR;
	}
	/**
	 * Returns the application user home directory.
	 * 
	 * @return the application user home directory.
	 */
	public static String getUserApplicationHomeDir() {
		if(USER_APPLICATION_HOME_DIR == null) {
			// Without application.id the result is the home directory followed by a bare
			// separator.
			USER_APPLICATION_HOME_DIR = getUserHomeDir() + "/" + System.getProperty("application.id", "");
			USER_APPLICATION_HOME_DIR = System.getProperty(USER_APPLICATION_HOME_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, USER_APPLICATION_HOME_DIR);
		}
		return USER_APPLICATION_HOME_DIR;
	}
	/**
	 * Returns the application context.
	 * 
	 * @return the application context.
	 */
	public static Context getContext() {
		// "./" is only a lookup key. Every no-argument getter shares the one manager cached under
		// it.
		return getContext(DEFAULT_CONTEXT_PATH);
	}
	/**
	 * Returns the application context.
	 * 
	 * @return the application context.
	 */
	public static Context getContext(Object context) {
		// A named context hides the manager's context for this call only.
		Context ret = (Context) namedContexts.get(context);
		if(ret == null) {
			ret = getManager(context).getContext();
		}
		return ret;
	}
	/**
	 * Returns the application temp context.
	 * 
	 * @return the application temp context.
	 */
	public static Context getTempContext() {
		return getTempContext(DEFAULT_CONTEXT_PATH);
	}
	/**
	 * Returns the application temp context.
	 * 
	 * @return the application temp context.
	 */
	public static Context getTempContext(Object context) {
		return getManager(context).getTempContext();
	}
	/**
	 * Returns the user settings context.
	 * 
	 * @return the user settings context.
	 */
	public static Context getSettingsContext() {
		return getSettingsContext(DEFAULT_CONTEXT_PATH);
	}
	/**
	 * Returns the user settings context.
	 * 
	 * @return the user settings context.
	 */
	public static Context getSettingsContext(Object context) {
		return getManager(context).getSettingsContext();
	}
	/**
	 * Returns the config context.
	 * 
	 * @return the config context.
	 */
	public static Context getConfigContext() {
		return getConfigContext(DEFAULT_CONTEXT_PATH);
	}
	/**
	 * Returns the config context.
	 * 
	 * @return the config context.
	 */
	public static Context getConfigContext(Object context) {
		return getManager(context).getConfigContext();
	}
	/**
	 * Returns the data context.
	 * 
	 * @return the data context.
	 */
	public static Context getDataContext() {
		return getDataContext(DEFAULT_CONTEXT_PATH);
	}
	/**
	 * Returns the data context.
	 * 
	 * @return the data context.
	 */
	public static Context getDataContext(Object context) {
		return getManager(context).getDataContext();
	}
}
