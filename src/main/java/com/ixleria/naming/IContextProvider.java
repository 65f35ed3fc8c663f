package com.ixleria.naming;

import javax.naming.Context;

/**
 * Either method may return null. The managers then fall back to the other value or to the object's
 * own type.
 */
public interface IContextProvider {

	/**
	 * Returns the context associated with this object which can be assumed to 
	 * be a default directory context which includes all files this object has
	 * access to whose base context is some sub context of the given context
	 * path.
	 * 
	 * @return the context of this object and its subcomponents.
	 */
	public Context getContext();
	/**
	 * The given context path.
	 * 
	 * @return the given context path.
	 */
	public String getContextPath();
	
}
