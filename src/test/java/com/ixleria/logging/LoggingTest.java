/*
 * Covers the logging layer built on log4j and commons-logging: the custom factory and its trace
 * handling, class-cast reports, the application file log loaded from config/log4j.xml, level
 * conversion, file appenders rooted in the working folder, and an adapter that turns log4j events
 * and JDK records into one callback. The system properties and the commons-logging factory set
 * here are process-wide, so they stay set for later tests in the same JVM.
 */
package com.ixleria.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixleria.io.StreamLocator;
import com.ixleria.naming.ContextManager;
import com.ixleria.xml.XmlUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.xml.DOMConfigurator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void customFactoryGivesTraceAtLevelAll() {
		System.setProperty("org.apache.commons.logging.LogFactory", CustomLog4jLogFactory.class.getName());
		// releaseAll discards cached factories, so the next getLog reads the factory property just
		// set.
		LogFactory.releaseAll();
		Log log = LogFactory.getLog("custom.test");
		assertTrue(log instanceof CustomLog4jLogger);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The console output is swapped for an in-memory stream before activation, so the printed
		// lines can be compared.
		ConsoleAppender.setOut(new PrintStream(out, true));
		ConsoleAppender console = new ConsoleAppender();
		console.setLayout(new PatternLayout("%p %m%n"));
		console.activateOptions();
		Logger logger = Logger.getLogger("custom.test");
		logger.addAppender(console);
		logger.setLevel(Level.DEBUG);
		log.trace("hidden");
		log.debug("shown");
		// At DEBUG the trace line is dropped; at ALL the call through LogUtils.log is expected to
		// print under the level name ALL.
		logger.setLevel(Level.ALL);
		LogUtils.log(log, "traced", null);
		// SimpleLog4jLayout prints the bare message and then the throwable's trace, with no level
		// prefix.
		console.setLayout(new SimpleLog4jLayout());
		log.error("plain", new RuntimeException("cause"));
		String nl = System.lineSeparator();
		assertTrue(out.toString(), out.toString().startsWith("DEBUG shown" + nl + "ALL traced" + nl + "plain" + nl + "java.lang.RuntimeException: cause"));
	}

	@Test
	public void classCastReportShowsTheBootstrapLoaderAsNull() {
		StringWriter out = new StringWriter();
		Logger.getLogger("cast.test").addAppender(new WriterAppender(new PatternLayout("%m%n"), out));
		LogUtils.logClassCastException(new ClassCastException("x"), LogFactory.getLog("cast.test"), new ArrayList(), "list");
		// List comes from the bootstrap loader, whose getClassLoader() returns null, so the report
		// prints null as its loader.
		assertTrue(out.toString(), out.toString().contains("java.util.List -  CL: null"));
	}

	@Test
	public void logToFileReachesTheApplicationLog() throws Exception {
		System.setProperty(ContextManager.WORKING_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, folder.newFolder("logged").getPath());
		System.setProperty("org.apache.commons.logging.LogFactory", CustomLog4jLogFactory.class.getName());
		LogFactory.releaseAll();
		DOMConfigurator.configure(XmlUtils.loadXml(StreamLocator.findStream("config/log4j.xml")).getDocumentElement());
		try {
			// logToFile writes through the static logFile, so it is set to the LOG_FILE logger
			// that the loaded configuration defines. resetConfiguration closes the appenders,
			// which flushes the file before it is read.
			LogUtils.logFile = LogFactory.getLog("LOG_FILE");
			LogUtils.logToFile("only in the file");
		}
		finally {
			LogManager.resetConfiguration();
		}
		File log = new File(ContextManager.getContextPath(ContextManager.getWorkingContext()), "logs/application.log");
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("only in the file"));
	}

	@Test
	public void levelsMapAcrossScales() {
		// A JDK SEVERE maps to FATAL, the name finest maps to TRACE, and an unknown number falls
		// back to INFO.
		assertEquals(LogUtils.WARN_INT, LogUtils.getLevelInt(Level.WARN));
		assertEquals(LogUtils.FATAL_INT, LogUtils.getLevelInt(java.util.logging.Level.SEVERE));
		assertEquals(LogUtils.TRACE_INT, LogUtils.getLevelInt("finest"));
		assertEquals("ERROR", LogUtils.getLevel(Level.ERROR_INT));
		assertEquals("INFO", LogUtils.getLevel(12345));
	}

	@Test
	public void fileAppendersWriteUnderTheWorkingFolder() throws Exception {
		File working = folder.newFolder("working");
		System.setProperty(ContextManager.WORKING_CONTEXT_PATH_SYSTEM_PROPERTY_KEY, working.getPath());
		ApplicationFileAppender file = new ApplicationFileAppender();
		// The relative names app.log and daily.log are expected to land inside the working folder
		// set just above.
		file.setFile("app.log");
		ApplicationDailyRollingFileAppender daily = new ApplicationDailyRollingFileAppender();
		daily.setFile("daily.log");
		daily.setDatePattern("'.'yyyy-MM-dd");
		Logger logger = Logger.getLogger("file.test");
		for (org.apache.log4j.FileAppender appender : new org.apache.log4j.FileAppender[] {file, daily}) {
			appender.setLayout(new SimpleLog4jLayout());
			appender.activateOptions();
			logger.addAppender(appender);
		}
		logger.warn("to file");
		// Closing both appenders flushes the files before their contents are compared.
		file.close();
		daily.close();
		assertEquals("to file" + System.lineSeparator(), new String(Files.readAllBytes(new File(working, "app.log").toPath())));
		assertEquals("to file" + System.lineSeparator(), new String(Files.readAllBytes(new File(working, "daily.log").toPath())));
	}

	@Test
	public void handlerAppenderAdapterAndJdkFormatter() {
		final List published = new ArrayList();
		HandlerAppenderAdapter adapter = new HandlerAppenderAdapter() {
			protected void doPublish(String level, int levelInt, long timeMillis, Object message, Throwable throwable) {
				published.add(level + ":" + message);
			}
		};
		Logger.getLogger("adapter.test").addAppender(adapter.getAppender());
		Logger.getLogger("adapter.test").error("from log4j");
		java.util.logging.Logger jdk = java.util.logging.Logger.getLogger("adapter.jdk");
		// Without parent handlers, the JDK record reaches only the adapter's handler.
		jdk.setUseParentHandlers(false);
		jdk.addHandler(adapter.getHandler());
		jdk.warning("from jdk");
		// The JDK WARNING level is reported under the name WARN.
		assertEquals("[ERROR:from log4j, WARN:from jdk]", published.toString());

		LogRecord record = new LogRecord(java.util.logging.Level.WARNING, "careful");
		record.setLoggerName("a.b.MyService");
		// The formatter keeps only the last segment of the logger name and pads it with spaces
		// before the bar.
		assertEquals("WARN : MyService            | careful" + System.lineSeparator(), new CustomJDKLogFormatter().format(record));
	}
}
