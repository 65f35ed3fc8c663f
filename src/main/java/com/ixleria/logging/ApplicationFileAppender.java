/*
 * Plain log4j file appender that resolves its file name against the working context's path.
 */
package com.ixleria.logging;

import com.ixleria.naming.ContextManager;

import org.apache.log4j.FileAppender;

public class ApplicationFileAppender extends FileAppender {
	/**
	 * Constructor for ApplicationFileAppender.
	 */
	public ApplicationFileAppender() {
		super();
	}

	/**
	 * @see org.apache.log4j.FileAppender#setFile(String)
	 */
	public void setFile(String fileName) {
		String contextPath = ContextManager.getContextPath(ContextManager.getWorkingContext());
		// Each configured name gets the context path and a slash in front before log4j receives
		// it.
		super.setFile(contextPath + "/" + fileName);
	}

}
