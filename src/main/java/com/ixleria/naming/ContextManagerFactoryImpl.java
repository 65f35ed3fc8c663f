/*
 * Turns a key into a cached IContextManager. An IContextual is first swapped for its provider, and
 * a provider for its path when that path is non-null. The object that results is the key in a
 * static table that every instance shares, so equal paths reuse one manager.
 */
package com.ixleria.naming;

import java.util.Hashtable;

public class ContextManagerFactoryImpl implements IContextManagerFactory {

	/**
	 * Managers cached by context key.
	 */
	protected static Hashtable managers = new Hashtable();

	public ContextManagerFactoryImpl() {
	}
	public IContextManager getManager(Object context) {
		if(context instanceof IContextual) {
			IContextProvider contextProvider = ((IContextual) context).getContextProvider();
			if(contextProvider != null) {
				context = contextProvider;
			}
		}
		if(context instanceof IContextProvider) {
			String path = ((IContextProvider) context).getContextPath();
			if(path != null) {
				context = path;
			}
		}

		IContextManager ret = (IContextManager) managers.get(context);
		if(ret == null) {
			ret = createContextManager(context);
			managers.put(context, ret);
		}
		return ret;
	}
	/**
	 * Subclasses can override this to supply another IContextManager, and getManager caches
	 * whatever it returns.
	 */
	protected IContextManager createContextManager(Object initialContext) {
		return new ContextManagerImpl(initialContext);
	}
}
