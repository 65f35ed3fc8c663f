/*
 * Commons Logging factory that swaps in CustomLog4jLogger wherever the standard factory would pick
 * its Log4J adapter; other log classes pass through unchanged.
 */
package com.ixleria.logging;

import org.apache.commons.logging.impl.LogFactoryImpl;

public class CustomLog4jLogFactory extends LogFactoryImpl {

	public CustomLog4jLogFactory() {
		super();
	}

	/**
	 * @see LogFactoryImpl#getLogClassName()
	 */
	protected String getLogClassName() {
		String logClassName = super.getLogClassName();
		if(logClassName.equals("org.apache.commons.logging.impl.Log4JLogger")) {
			logClassName = "com.ixleria.logging.CustomLog4jLogger";
		}
		return logClassName;
	}

}
