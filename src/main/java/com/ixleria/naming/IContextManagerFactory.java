/*
 * Maps a key object to an IContextManager; installable through
 * ContextManagerFactory.setContextManagerFactory.
 */
package com.ixleria.naming;

public interface IContextManagerFactory {

	public IContextManager getManager(Object context);

}
