/*
 * Checks the stack-trace helpers: printing the current stack, handling a throwable with no frames,
 * finding a root cause and dumping a thread's stack.
 */
package com.ixleria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

public class ExceptionUtilsTest {

	@Test
	public void currentStackStartsAtTheCaller() {
		StringWriter out = new StringWriter();
		// With no throwable, the current stack is printed, and its first line must be this method
		// rather than a frame inside the helper.
		ExceptionUtils.fillInStackTrace(new PrintWriter(out), null);
		String first = out.toString().split("\r?\n")[0];
		assertTrue(first, first.contains("ExceptionUtilsTest.currentStackStartsAtTheCaller"));
		Throwable noFrames = new RuntimeException("x");
		noFrames.setStackTrace(new StackTraceElement[0]);
		out = new StringWriter();
		ExceptionUtils.fillInStackTrace(new PrintWriter(out), null, noFrames);
		assertEquals("", out.toString());
		ExceptionUtils.fillInStackTrace(new SimpleLog("x"), 0, null, noFrames);
	}

	@Test
	public void causesAndThreadTraces() {
		assertEquals("root", ExceptionUtils.getCause(new RuntimeException("x", new IllegalStateException("root"))).getMessage());
		String trace = ExceptionUtils.getStackTraceString(Thread.currentThread());
		// The java.base/ prefix is how StackTraceElement prints JDK frames on a modular runtime.
		assertTrue(trace, trace.contains("\tat java.base/java.lang.Thread.getStackTrace"));
	}
}
