/*
 * Holds the process-wide IContextManagerFactory, a ContextManagerFactoryImpl until replaced, and
 * forwards each getManager call to it; setter and lookup both lock this class.
 */
package com.ixleria.naming;

public class ContextManagerFactory {

	protected static IContextManagerFactory contextManagerFactory = null;
	static {
		contextManagerFactory = new ContextManagerFactoryImpl();
	}

	public synchronized static void setContextManagerFactory(IContextManagerFactory contextManagerFactory) {
		ContextManagerFactory.contextManagerFactory = contextManagerFactory;
	}
	public synchronized static IContextManager getManager(Object context) {
		return contextManagerFactory.getManager(context);
	}
}
