/*
 * Daily rolling log4j appender that writes its file beneath the working context's path.
 */
package com.ixleria.logging;

import com.ixleria.naming.ContextManager;

import org.apache.log4j.DailyRollingFileAppender;

public class ApplicationDailyRollingFileAppender extends DailyRollingFileAppender {
	public ApplicationDailyRollingFileAppender() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.apache.log4j.FileAppender#setFile(java.lang.String)
	 */
	public void setFile(String fileName) {
		String contextPath = ContextManager.getContextPath(ContextManager.getWorkingContext());
		// The name is appended after a slash, so it is taken as relative to that path.
		super.setFile(contextPath + "/" + fileName);
	}

}
