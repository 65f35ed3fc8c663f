package com.ixleria.logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.logging.Log;

/**
 * A PrintStream that sends each printed line to a log at one LogUtils level (2 DEBUG, 5 ERROR).
 * Output written while a line is being logged, for example log4j's own warnings, goes to the
 * console stream that ConsoleAppender holds, so it cannot come back into the log.
 */
public class LoggingPrintStream extends PrintStream {

	protected Log log;
	protected int level;
	protected ByteArrayOutputStream line = new ByteArrayOutputStream();
	protected boolean logging = false;

	public LoggingPrintStream(Log log, int level) {
		super(level >= LogUtils.ERROR_INT ? ConsoleAppender.getErr() : ConsoleAppender.getOut(), true);
		this.log = log;
		this.level = level;
	}

	public synchronized void write(int b) {
		if (logging) {
			super.write(b);
		}
		else if (b == '\n') {
			String text = line.toString();
			line.reset();
			logging = true;
			try {
				LogUtils.log(log, text, null, level);
			}
			finally {
				logging = false;
			}
		}
		else if (b != '\r') {
			line.write(b);
		}
	}

	public synchronized void write(byte[] buf, int off, int len) {
		for (int i = off; i < off + len; i++) {
			write(buf[i]);
		}
	}
}
