/*
 * Commons Logging adapter over log4j that maps trace calls to Level.ALL, the lowest log4j level,
 * so trace output appears only for loggers set to ALL.
 */
package com.ixleria.logging;

import org.apache.commons.logging.impl.Log4JLogger;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * Extends the Commons "Log4JLogger" with trace methods
 * that log at {@link Level#ALL}.
 * 
 */
public class CustomLog4jLogger extends Log4JLogger {

	/**
	 * Passed with each log call so log4j can find the caller's location by skipping the stack
	 * frames of this class.
	 */
	private static final String FQCN = CustomLog4jLogger.class.getName();
	private static final boolean LEVEL_IS_PRIORITY = Priority.class.isAssignableFrom(Level.class);

	public CustomLog4jLogger() {
		super();
	}

	public CustomLog4jLogger(String name) {
		super(name);
	}

	public CustomLog4jLogger(Logger logger) {
		super(logger);
	}

	public boolean isTraceEnabled() {
		if (LEVEL_IS_PRIORITY) {
			// True only when the logger's effective level is ALL and the repository threshold
			// allows it.
			return getLogger().isEnabledFor(Level.ALL);
		}
		else {
			return getLogger().isEnabledFor(Level.ALL);
		}
	}
    

	public void trace(Object message) {
		if (LEVEL_IS_PRIORITY) {
			getLogger().log(FQCN, Level.ALL, message, null);
		}
		else {
			getLogger().log(FQCN, Level.ALL, message, null);
		}
	}

   public void trace(Object message, Throwable t) {
	   if (LEVEL_IS_PRIORITY) {
			getLogger().log(FQCN, Level.ALL, message, t);
	   }
	   else {
	       getLogger().log(FQCN, Level.ALL, message, t);
	   }
   }

}
