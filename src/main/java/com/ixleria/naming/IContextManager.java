package com.ixleria.naming;

import javax.naming.Context;

/**
 * Default interface definition for context managers.  It provides simple default directory context
 * helper methods for retrieving directories frequently needed such as the working context, the config 
 * context, the settings context, the user home context, etc.
 * 
 */
public interface IContextManager {

	/**
	 * Returns the current context associated with the given context path.
	 * 
	 * @return the current context.
	 */
	public Context getContext();
	/**
	 * Returns the temp context associated with the given context path.
	 * 
	 * @return the temp context.
	 */
	public Context getTempContext();
	/**
	 * Returns the data context associated with the given context path.
	 * 
	 * @return the data context.
	 */
	public Context getDataContext();
	/**
	 * Returns the config context associated with the given context path.
	 * 
	 * @return the config context.
	 */
	public Context getConfigContext();
	/**
	 * Returns the settings context associated with the given context path.
	 * 
	 * @return the settings context.
	 */
	public Context getSettingsContext();
	
}
