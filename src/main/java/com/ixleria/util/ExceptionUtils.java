package com.ixleria.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;

/**
 * Provides utility functions for exceptions.
 */
public class ExceptionUtils {

    public static void fillInStackTrace(PrintStream out, Class cls) {
        fillInStackTrace(new PrintWriter(out), cls);
    }

    public static void fillInStackTrace(PrintWriter out, Class cls) {
        fillInStackTrace(out, cls, null);
    }

    public static void fillInStackTrace(PrintStream out, Class cls, Throwable t) {
        fillInStackTrace(new PrintWriter(out), cls, t);
    }

    /**
     * Prints the lines of t's trace, or of the current stack when t is null. Leading frames are
     * skipped up to and past the run containing ExceptionUtils' fillInStackTrace. With cls set,
     * printing stops after the first contiguous run of cls frames; lines before that run are
     * printed too.
     */
    public static void fillInStackTrace(PrintWriter out, Class cls, Throwable t) {
        final Vector v = ExceptionUtils.getStackTraceLines(t);
        final String[] lines = new String[v.size()];
        v.toArray(lines);

        // Find where we are in the stack trace
        // (removes extra stuff pushed on by this method)

        final String className =
                ExceptionUtils.class.getName()
                + ".fillInStackTrace";
        // Line 0 is the exception header, so the search starts at the first frame.
        int i = 1;
        int start = i;
        while (i < lines.length
                && lines[i].indexOf(className) < 0) {
            i++;
        }

        // No marker frame was found, so start at the first frame instead.
        if (i >= lines.length) {
            i = start;
        }

        // Skip the whole run of marker frames, not just the first.
        while (i < lines.length && lines[i].indexOf(className) >= 0) {
            i++;
        }

        // Now that we know where we are, just stream out
        // the stace trace lines of the class wanted.

        if (cls != null) {
            boolean foundClass = false;
            while (i < lines.length) {
                if (getClassFromStackLine(lines[i]) == cls) {
                    foundClass = true;
                } else if (foundClass) {
                    break; // finished
                }
                out.println(lines[i++]);
            }
        } else {
            while (i < lines.length) {
                out.println(lines[i++]);
            }
        }
        out.flush();
    }

    /**
     * Same frame selection as the PrintWriter variant, all at info level. t must not be null,
     * because its class and message are logged first as a header.
     */
    public static void fillInStackTrace(Log out, int logLevel, Class cls, Throwable t) {

        if (out != null) {
            final Vector v = ExceptionUtils.getStackTraceLines(t);
            final String[] lines = new String[v.size()];
            v.toArray(lines);

            // Find where we are in the stack trace
            // (removes extra stuff pushed on by this method)

            final String className =
                    ExceptionUtils.class.getName()
                    + ".fillInStackTrace";
            int i = 1;
            int start = i;
            while (i < lines.length
                    && lines[i].indexOf(className) < 0) {
                i++;
            }

            if (i >= lines.length) {
                i = start;
            }

            while (i < lines.length && lines[i].indexOf(className) >= 0) {
                i++;
            }

            out.info(t.getClass().getName() + ": " + t.getMessage());
            // Now that we know where we are, just stream out
            // the stace trace lines of the class wanted.

            if (cls != null) {
                boolean foundClass = false;
                while (i < lines.length) {
                    if (getClassFromStackLine(lines[i]) == cls) {
                        foundClass = true;
                    } else if (foundClass) {
                        break; // finished
                    }
                    out.info(lines[i++]);
                }
            } else {
                while (i < lines.length) {
                    out.info(lines[i++]);
                }
            }
        }
    }

    public static Vector getStackTraceLines() {
        return getStackTraceLines(null);
    }

    /**
     * With a null t, the current stack is captured by throwing and catching an exception, so this
     * method and its callers appear in the frames. Bytes are written and read back with the
     * platform default charset.
     */
    public static Vector getStackTraceLines(Throwable t) {

        ByteArrayOutputStream baos = null;

        PrintWriter pw = null;

        baos = new ByteArrayOutputStream();

        pw = new PrintWriter(baos);

        if (t != null) {
            t.printStackTrace(pw);
        } else {
            try {
                throw new Exception(); // To allow catch of the stackTrace
            } catch (Exception e) {
                e.printStackTrace(pw);
            }
        }
        // Closing flushes the writer into the byte buffer; read before that and buffered lines
        // would be missing.
        pw.close();


        // Read the lines in

        final Vector stackLines = new Vector();
        BufferedReader br = new BufferedReader(new StringReader(new String(baos.toByteArray())));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                stackLines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stackLines;
    }

    /**
     * Example: "at pkg.Cls.run(Cls.java:12)" loads pkg.Cls. Returns null for lines that are not
     * frames and for classes Class.forName cannot find.
     */
    public static Class getClassFromStackLine(String stackLine) {
        if (stackLine != null) {
            stackLine = stackLine.trim();
            if (stackLine.indexOf("at ") == 0) {
                stackLine = stackLine.substring(3);
                int j = stackLine.indexOf('(');
                if (j < 0) {
                    j = stackLine.indexOf(' ');
                }
                if (j > 0) {
                    stackLine = stackLine.substring(0, j).trim();
                    int i = stackLine.lastIndexOf('.');
                    String className =
                            stackLine.substring(0, i);
                    try {
                        return Class.forName(className);
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * While the first line names UndeclaredThrowableException or InvocationTargetException and a
     * "Caused by: " follows, drops every line before the first "Caused by:" and strips those 10
     * characters, keeping the space after them. Lines are rejoined with CRLF.
     */
    public static String clean(final String span) {
        final String[] causes = {
            "java.lang.reflect.UndeclaredThrowableException",
            "java.lang.reflect.InvocationTargetException"
        };
        final String[] lines = StringUtils.splitLines(span);
        boolean hasWrapperException =
                false;

        // Greater than 0, because a header line always comes before the marker.
        if (span.indexOf("Caused by: ") > 0) {
            for (int i = 0; i < causes.length; i++) {
                if (lines[0].indexOf(causes[i]) > -1) {
                    hasWrapperException =
                            true;
                    break;
                }
            }
        }

        int startingLine =
                0;

        if (hasWrapperException) {
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith("Caused by:")) {
                    lines[i] = lines[i].substring(10,
                            lines[i].length());
                    break;
                } else {
                    startingLine++;
                }
            }
        }

        StringBuffer sb = new StringBuffer();

        for (int i = startingLine; i < lines.length; i++) {
            sb.append(lines[i]).append("\r\n");
        }

        // Each pass removes at least the header line, so the recursion ends once the top exception
        // is no longer a wrapper.
        if (hasWrapperException) {
            return clean(sb.toString());
        } else {
            return sb.toString();
        }
    }

    /**
     * Same parsing as getClassFromStackLine, but returns the part after the last dot; "at
     * pkg.Cls.run(Cls.java:12)" gives "run".
     */
    public static String getMethodNameFromStackLine(String stackLine) {
        if (stackLine != null) {
            stackLine = stackLine.trim();
            if (stackLine.indexOf("at ") == 0) {
                stackLine = stackLine.substring(3);
                int j = stackLine.indexOf('(');
                if (j < 0) {
                    j = stackLine.indexOf(' ');
                }
                if (j > 0) {
                    stackLine = stackLine.substring(0, j).trim();
                    int i = stackLine.lastIndexOf('.');
                    String methodName =
                            stackLine.substring(i + 1);
                    return methodName;
                }
            }
        }
        return null;
    }

    /**
     * Never returns an empty trace. For a null t, or if printing t fails, it returns this method's
     * own trace with an explanatory message instead.
     */
    public static String getStackTraceString(Throwable t) {
        ByteArrayOutputStream baos = null;
        PrintWriter pw = null;
        baos = new ByteArrayOutputStream();
        pw = new PrintWriter(baos);
        boolean hadException = false;

        if (t != null) {
            try {
                t.printStackTrace(pw);
            } catch (Exception e) {
                hadException = true;
            }
        } else {
            hadException = true;
        }
        if (hadException) {
            // this will get a stack trace from this method
            try {
                throw new Exception("Unable to get original stacktrace.");
            } catch (Exception e) {
                e.printStackTrace(pw);
            }
        }

        pw.close();
        return new String(baos.toByteArray());
    }

    /**
     * Returns the root cause of an exception.
     * @param t Throwable to check.
     * @return Root Throwable of the supplied Throwable.
     */
    public static Throwable getCause(Throwable t) {
        // The cap of 100 steps ends cause cycles longer than one link; a self-cause stops at once.
        // Returns null only for a null input.
        Throwable original = t;
        int c = 0;
        while (t != null && t.getCause() != null && t.getCause() != t && c < 100) {
            c++;
            t = t.getCause();
        }
        if (t == null) {
            t = original;
        }
        return t;
    }

    /**
     * Returns a stringified representation of ALL the stack traces
     * for all running threads.
     * @return String
     */
    public static String getAllStackTracesString() {
        StringBuffer buff =
                new StringBuffer("Stack Dump ------------------------");
        buff.append("\r\n");
        Map stacks = Thread.getAllStackTraces();
        if (stacks != null) {
            // Covers the threads alive when getAllStackTraces was called; threads started later
            // are not included.
            Thread[] threads = (Thread[]) stacks.keySet().toArray(new Thread[0]);
            for (int i = 0; i < threads.length; i++) {
                Thread t = threads[i];
                StackTraceElement[] stack = (StackTraceElement[]) stacks.get(t);
                buff.append(getStackTraceString(t, stack)).append("\r\n");
            }
        }
        return buff.toString();
    }

    /**
     * Returns a stringified representation of a Threads stacktrace.
     * @param t Thread object to get stacktrace from.
     * @return String
     */
    public static String getStackTraceString(Thread t) {
        return getStackTraceString(t, t.getStackTrace());
    }

    /**
     * Returns a stringified representation of a Threads stack.
     * @param t Thread object to get stacktrace from.
     * @param stack StackTrace to use for dump info.
     * @return String
     */
    public static String getStackTraceString(Thread t, StackTraceElement[] stack) {
        StringBuffer buff = new StringBuffer();
        buff.append("Thread -------------------------");
        buff.append("\r\n");
        buff.append("  id    = ").append(t.getId()).append("\r\n");
        buff.append("  name  = ").append(t.getName()).append("\r\n");
        buff.append("  state = ").append(t.getState()).append("\r\n");
        buff.append("  trace: ").append("\r\n");
        for (int i = 0; i < stack.length; i++) {
            buff.append("\tat ").append(stack[i]).append("\r\n");
        }
        return buff.toString();
    }
}
