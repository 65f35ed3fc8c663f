/*
 * Checks that a PrintStream feeding a commons-logging Log splits printed text into one event per
 * line, at a fixed level, while it is installed as System.err.
 */
package com.ixleria.logging;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.commons.logging.impl.Log4JLogger;
import org.junit.Test;

public class LoggingPrintStreamTest {

	static class Recorder extends AppenderSkeleton {
		List events = new ArrayList();
		protected void append(LoggingEvent event) {
			events.add(event.getLevel() + " " + event.getRenderedMessage());
			// an appender that prints must not come back into the log
			System.err.print("echo\n");
		}
		public void close() {}
		public boolean requiresLayout() { return false; }
	}

	@Test
	public void eachPrintedLineGoesToTheLogAtItsLevel() {
		Logger logger = Logger.getLogger("err.test");
		Recorder recorder = new Recorder();
		logger.addAppender(recorder);
		LoggingPrintStream err = new LoggingPrintStream(new Log4JLogger(logger), LogUtils.ERROR_INT);
		java.io.PrintStream saved = System.err;
		// As System.err, the stream receives the recorder's own print, and the expected list shows
		// no echo event; the finally block restores the real stream.
		System.setErr(err);
		try {
			err.print("one ");
			err.println("line");
			err.write("two\r\nthree".getBytes(), 0, 10);
			err.println(3);
		}
		finally {
			System.setErr(saved);
		}
		// print and println join into one line, the written CRLF ends "two" without an empty
		// event, and "three" waits until println(3) ends it.
		assertEquals("[ERROR one line, ERROR two, ERROR three3]", recorder.events.toString());
	}
}
