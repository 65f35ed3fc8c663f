package com.ixleria.naming;

import com.ixleria.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.naming.Context;
import javax.naming.directory.DirContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.naming.resources.FileDirContext;

/**
 * Default concrete implementation of the IContextManager interface.
 * 
 */
public class ContextManagerImpl implements IContextManager {

	/**
	 * System property name, the value of which specifies the corresponding context path.
	 */
	public final static String TEMP_CONTEXT_PATH_SYSTEM_PROPERTY_KEY = "com.ixleria.naming.context.temp.path";
	/**
	 * System property name, the value of which specifies the corresponding context path.
	 */
	public final static String SETTINGS_CONTEXT_PATH_SYSTEM_PROPERTY_KEY = "com.ixleria.naming.context.settings.path";
	/**
	 * System property name, the value of which specifies the corresponding context path.
	 */
	public static final String CONFIG_CONTEXT_PATH_SYSTEM_PROPERTY_KEY = "com.ixleria.naming.context.config.path";
	/**
	 * System property name, the value of which specifies the corresponding context path.
	 */
	public static final String DATA_CONTEXT_PATH_SYSTEM_PROPERTY_KEY = "com.ixleria.naming.context.data.path";
	/**
	 * Shared common working temp path
	 */
	public static final String TEMP_PATH = "temp";
	/**
	 * Shared common working settings path
	 */
	public static final String SETTINGS_PATH = "settings";
	/**
	 * Shared common working config path
	 */
	public static final String CONFIG_PATH = "config";
	/**
	 * Shared common working data path
	 */
	public static final String DATA_PATH = "data";
	/**
	 * List of base paths to strip
	 */
	protected static String[] STRIPPED_BASE_PATHS = new String[0];
	/**
	 * Log
	 */
	protected static Log log = LogFactory.getLog(ContextManagerImpl.class.getName());
	/**
	 * Trace flag
	 */
	protected static boolean trace = log.isTraceEnabled();
	static {
		// Comma-separated list read once at class load. Its entries become the base paths stripped
		// by normalizeContextPath.
		String modules = System.getProperty("module.dirs");
		if(modules != null) {
			ignorePaths(modules.split(","));
		}
	}

	protected DirContext tempContext = null;
	protected DirContext configContext = null;
	protected DirContext settingsContext = null;
	protected DirContext dataContext = null;
	protected Object initialContext = null;
	protected Context context = null;
	protected String contextPath = null;
	/**
	 * Set while init() is running so re-entrant calls return early.
	 */
	protected boolean recursionGuard = false;
	/**
	 * Set before resolution starts, so an init that fails partway is never retried.
	 */
	protected boolean inited = false;

	public ContextManagerImpl(Object context) {
		this.initialContext = context;
	}
	// Synchronized, so that another thread waits for a first init to finish.
	protected synchronized void checkInit() {
		if(!inited) {
			init();
		}
	}
	/**
	 * Resolution order: an IContextual is replaced by its provider, which supplies both the
	 * context and the path. An initial Context replaces the provider's context. A String builds a
	 * FileDirContext on that path. Afterwards, whichever of context or contextPath is still
	 * missing is derived from the other.
	 */
	protected void init() {
		// Guards against re-entry, for example a provider that calls back into this manager. While
		// it is set, the getters return null.
		if(recursionGuard) {
			return;
		}
		try {
			recursionGuard = true;
			inited = true;
			if(initialContext instanceof IContextual) {
				IContextProvider contextProvider = ((IContextual) initialContext).getContextProvider();
				if(contextProvider != null) {
					initialContext = contextProvider;
				}
			}
			if(initialContext instanceof IContextProvider) {
				context = ((IContextProvider) initialContext).getContext();
				contextPath = ((IContextProvider) initialContext).getContextPath();
			}
			// This is a plain if, so a provider that is also a Context uses itself rather than the
			// context it returns.
			if(initialContext instanceof Context) {
				context = (Context) initialContext;
			}
			else if(initialContext instanceof String) {
				contextPath = (String) initialContext;
				context = new FileDirContext();
				((FileDirContext) context).setDocBase(contextPath);
			}
			if(context == null && contextPath != null) {
				context = new FileDirContext();
				((FileDirContext) context).setDocBase(contextPath);
			}
			if(context != null && contextPath == null) {
				if(context instanceof FileDirContext) {
					contextPath = ((FileDirContext) context).getDocBase();
				}
				if(context instanceof ChainedContext) {
					contextPath = ((ChainedContext) context).getContextPath();
				}
			}
			// The context has already been built from the unnormalized path. Its doc base
			// therefore stays as given, while contextPath may become relative to a stripped base.
			contextPath = normalizeContextPath(contextPath);
		}
		finally {
			recursionGuard = false;
		}
	}
	public Context getContext() {
		checkInit();
		// Reached only during a re-entrant call, which gets null instead of a partly resolved
		// context.
		if(recursionGuard) {
			return null;
		}
		return context;
	}
	public Context getTempContext() {
		checkInit();
		if(recursionGuard) {
			return null;
		}
		if(tempContext == null) {
			// The override property is a full path. The default, with user.dir=/opt/app and no
			// application.id, is /opt/app/.working/temp. A null result stays uncached, so the next
			// call tries again.
			String tempPath = System.getProperty(TEMP_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, ContextManager.getWorkingDir() + '/' + TEMP_PATH);
			tempContext = createContext(contextPath, tempPath);
		}
		return tempContext;
	}
	public Context getSettingsContext() {
		checkInit();
		if(recursionGuard) {
			return null;
		}
		if(settingsContext == null) {
			String settingsPath = System.getProperty(SETTINGS_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, ContextManager.getWorkingDir() + '/' + SETTINGS_PATH);
			settingsContext = createContext(contextPath, settingsPath);
		}
		return settingsContext;
	}
	public Context getConfigContext() {
		checkInit();
		if(recursionGuard) {
			return null;
		}
		if(configContext == null) {
			String configPath = System.getProperty(CONFIG_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, ContextManager.getWorkingDir() + '/' + CONFIG_PATH);
			configContext = createContext(contextPath, configPath);
		}
		return configContext;
	}
	public Context getDataContext() {
		checkInit();
		if(recursionGuard) {
			return null;
		}
		if(dataContext == null) {
			String dataPath = System.getProperty(DATA_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, ContextManager.getWorkingDir() + '/' + DATA_PATH);
			dataContext = createContext(contextPath, dataPath);
		}
		return dataContext;
	}
	/**
	 * Returns a FileDirContext on a canonical doc base, or null after logging any failure.
	 */
	protected DirContext createContext(String baseContextPath, String newContextPath) {
		try {
			// Handle case of ./ : the new path is used as it is, wherever it is
			File contextDir = new File(newContextPath);
			if(!new File("./").getCanonicalPath().equals(baseContextPath)) {
				String path = FileUtils.getRelativePath(newContextPath, baseContextPath);
				contextDir = new File(newContextPath, path);
			}
			FileDirContext ret = new FileDirContext();
			ret.setDocBase(contextDir.getCanonicalPath());
			return ret;
		}
		catch(Exception e) {
			log.error("Error trying to create context.");
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Canonicalizes the context path and, if it starts with one of the stripped base paths,
	 * returns it relative to the first such base path.
	 * 
	 * @param contextPath the path to attempt to normalize.
	 * @return the stripped context path or the <code>contextPath</code> if no stripping needed to 
	 * occur.
	 */
	protected String normalizeContextPath(String contextPath) {
		// Null gives null. If canonicalization fails, the path is returned as it was. Only the
		// first matching base in STRIPPED_BASE_PATHS is applied.
		if(contextPath != null) {
			try {
				contextPath = new File(contextPath).getCanonicalPath();
				for(int i = 0; i < STRIPPED_BASE_PATHS.length; i++) {
					if(contextPath.startsWith(STRIPPED_BASE_PATHS[i])) {
						contextPath = FileUtils.getRelativePath(STRIPPED_BASE_PATHS[i], contextPath); 
						return contextPath;
					}
				}
			}
			catch(Exception e) {
				// Do nothing
			}
		}
		return contextPath;
	}
	/**
	 * Null, empty and uncanonicalizable entries are skipped. New entries go before existing ones
	 * and so take precedence. Only managers whose init runs after this call see the change.
	 */
	public static void ignorePaths(String[] paths) {
		List list = new ArrayList();
		File dir = null;
		for(int i = 0; i < paths.length; i++) {
			try {
				String path = paths[i];
				if(path != null && !"".equals(path)) {
					dir = new File(path);
					path = dir.getCanonicalPath();
					list.add(path);
				}
			}
			catch(Exception e) {
				// Do nothing
			}
		}
		list.addAll(Arrays.asList(STRIPPED_BASE_PATHS));
		STRIPPED_BASE_PATHS = (String[]) list.toArray(new String[list.size()]);
	}

}
