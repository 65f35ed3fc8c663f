/*
 * Log4j layout that writes only the event message, as "null" when it has none, followed by the
 * platform line separator; ignoresThrowable returning true leaves any stack trace to the appender.
 */
package com.ixleria.logging;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

public class SimpleLog4jLayout extends Layout
{
    protected static final String newline = System.getProperty("line.separator");
    public String format(LoggingEvent event)
    {
        StringBuffer output = new StringBuffer(String.valueOf(event.getMessage()));
        output.append(newline);
        return output.toString();
    }
    
    public boolean ignoresThrowable()
    {
        return true;
    }
    
    public void activateOptions()
    {
    }
}
