package com.ixleria.logging;

import java.io.OutputStreamWriter;
import java.io.PrintStream;

/**
 * This performs the same function as ConsoleAppender normally does, but writes
 * to the replaceable {@link #out} and {@link #err} streams, which default to
 * {@link System#out System.out} and {@link System#err System.err}.
 *
 * <p>When the logging initialization is done, these values are used.
 *
 */
public class ConsoleAppender extends org.apache.log4j.ConsoleAppender {
	/**
	 * Shared by all instances. Replace them before activateOptions runs, since the writer wraps
	 * whichever stream is set then.
	 */
	protected static PrintStream out = System.out;
	protected static PrintStream err = System.err;

	public ConsoleAppender() {
	}

	public void activateOptions() {
		// Any target other than "System.out" writes to err.
		if (target.equals("System.out")) 
			setWriter(new OutputStreamWriter(out));
		else 
			setWriter(new OutputStreamWriter(err));

	}

	public static PrintStream getErr() {
		return err;
	}

	public static void setErr(PrintStream err) {
		ConsoleAppender.err = err;
	}

	public static PrintStream getOut() {
		return out;
	}

	public static void setOut(PrintStream out) {
		ConsoleAppender.out = out;
	}

}
