/*
 * Runs the application's main class in a child JVM inside a fresh temporary folder and checks what
 * it prints and logs when there is no licence, or one that is not valid. Both runs must end with
 * exit status 0 even though the licence check fails.
 */
package com.ixleria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program in a child JVM in an empty folder, headless, as `java -jar` would.
 */
public class MainTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String start(File dir) throws Exception {
		File out = new File(dir, "console.txt");
		// Uses the java launcher of the running JVM and the test's own classpath; the add-exports
		// option opens the JDK's internal crypto provider package to unnamed-module code.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"--add-exports", "java.base/com.sun.crypto.provider=ALL-UNNAMED", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), "com.ixleria.Main");
		// Standard error is merged into standard output, both go to console.txt, and that text is
		// returned once the process ends within 60 seconds.
		pb.directory(dir).redirectErrorStream(true).redirectOutput(out);
		Process process = pb.start();
		assertTrue("the start ended", process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());
		return new String(Files.readAllBytes(out.toPath()));
	}

	@Test
	public void startWithoutLicenceEndsAtTheLicenceCheck() throws Exception {
		File dir = folder.newFolder("app");
		String console = start(dir);
		assertTrue(console, console.contains("handleLicenseException(com.ixleria.license.exceptions.LicenseException: License not found"));
		File log = new File(dir, ".working/logs/application.log");
		assertTrue(log.exists());
		String logged = new String(Files.readAllBytes(log.toPath()));
		// Error output reaches the application log with an [err] prefix, and no file named null
		// may appear in the folder.
		assertTrue(logged, logged.contains("[err] com.ixleria.license.exceptions.LicenseException: License not found"));
		assertFalse(new File(dir, "null").exists());
	}

	@Test
	public void fileThatIsNotALicenceIsRefusedAndLoggersAreCustom() throws Exception {
		File dir = folder.newFolder("app");
		// Plain text stands where the licence file is expected, so the run fails with
		// IllegalBlockSizeException from the cipher rather than License not found.
		Files.write(new File(dir, "license.lic").toPath(), "not a licence".getBytes());
		File config = new File(dir, ".working/config");
		config.mkdirs();
		// trace through CustomLog4jLogger is logged at Level.ALL, through a plain Log4JLogger at DEBUG
		Files.write(new File(config, "log4j.xml").toPath(), ("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
				+ "<appender name=\"C\" class=\"com.ixleria.logging.ConsoleAppender\"><layout class=\"org.apache.log4j.PatternLayout\">"
				+ "<param name=\"ConversionPattern\" value=\"%p %m%n\"/></layout></appender>"
				+ "<logger name=\"com.ixleria.license.runtime.LicenseManager\"><level value=\"ALL\"/></logger>"
				+ "<root><level value=\"DEBUG\"/><appender-ref ref=\"C\"/></root></log4j:configuration>").getBytes());
		String console = start(dir);
		assertTrue(console, console.contains("ALL LicenseManager()<init>"));
		assertTrue(console, console.contains("handleLicenseException(javax.crypto.IllegalBlockSizeException"));
	}
}
