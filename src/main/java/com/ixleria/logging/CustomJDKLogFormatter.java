package com.ixleria.logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class CustomJDKLogFormatter extends Formatter {
	protected static final String delim = " - ";
	protected static final String newline = System.getProperty("line.separator");
	
	public CustomJDKLogFormatter() {
	}
	
    /**
     * Format the message by performing parameter substitution.
     *
     * @param record the log record containing the name, level, message,
     *               parameters
     * @return the formatted record
     */
    public String formatMessage(LogRecord record) {
    	return super.formatMessage(record);
    }
    
    /**
     * Format the given LogRecord.
     * Format: [log level] [short logger name, padded to 20] | [message] [stacktrace]
     * @param record the log record to be formatted.
     * @return a formatted log record
     */
    public String format(LogRecord record) {
    	StringBuffer sb = new StringBuffer();
		// NOTE - change spacing here to alter output format
		if(record.getLevel() == Level.SEVERE)
			sb.append("FATAL: ");
		else if(record.getLevel() == Level.WARNING)
			sb.append("WARN : ");
		else if(record.getLevel() == Level.INFO)
			sb.append("INFO : ");
		else if(record.getLevel() == Level.CONFIG)
			sb.append("TRACE: ");
		else 
			sb.append("DEBUG: ");

		// An anonymous logger has no name, and is written with an empty one.
		String loggerName = record.getLoggerName() == null ? "" : record.getLoggerName();
		int i = loggerName.lastIndexOf('.');
		// i > 0 and the length check keep names with a leading or trailing dot whole.
		if(i > 0 && i < loggerName.length() - 1) {
			loggerName = loggerName.substring(i+1, loggerName.length());
		}
		// Pads, then cuts to exactly 20 chars. "a.b.MyService" becomes "MyService" plus 11 spaces,
		// and longer names are truncated.
		loggerName = (loggerName + "                      ").substring(0,20);
		sb.append(loggerName+" | ");

		// The raw message is appended; parameters are not substituted.
		sb.append(record.getMessage());
    	// add trace if there is a throwable object
    	if(record.getThrown() != null) {
    		sb.append(newline);
    		sb.append(getStacktraceString(record.getThrown()));
    	}
    	sb.append(newline);
    	
		return sb.toString();
    }
    
    /**
     * Retrieves a string containing the Exception's stacktrace.
     * @param t - the {@link Throwable} Exception/Error object from which to obtain the stacktrace.
     * @return a pretty-formatted string containing the Exception's stack trace.
     */
    public static String getStacktraceString(Throwable t) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	PrintWriter pw = new PrintWriter(baos);
    	boolean failed = false;
    	try {
    		if(t != null) {
    			t.printStackTrace(pw);
    		}
    		else {
    			failed = true;
    		}
    	}
    	catch(Exception x) {
    		failed = true;
    	}
    	
    	// A null or failing throwable still yields a trace, of a placeholder exception, so this
    	// part is never empty.
    	if(failed) {
    		try {
    			throw new Exception("Unable to get original stacktrace.");
    		}
    		catch(Exception f) {
				f.printStackTrace(pw);
    		}
    	}
    	
    	// Closing flushes the writer before its bytes are read. Both sides use the platform
    	// default charset.
    	pw.close();
    	return new String(baos.toByteArray());
    }
}
