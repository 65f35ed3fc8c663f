package com.ixleria.naming;

/**
 * Defines the interface for objects which have a long-lived context associated with them.
 * Usually these objects will be Beans and/or Servlets.
 * 
 */
public interface IContextual {

	/**
	 * Returns the IContextProvider adapting context provider.
	 * 
	 * @return the IContextProvider adapting context provider.
	 */
	public IContextProvider getContextProvider();
	
	/**
	 * Optional property setter for setting an IContextProvider (e.g., Spring IoC) type parameter.
	 * 
	 * @param provider the IContextProvider context provider to assign to this.
	 */
	public void setContextProvider(IContextProvider provider);
	
}
