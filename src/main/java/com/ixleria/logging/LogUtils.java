package com.ixleria.logging;

import com.ixleria.aop.AopUtils;

import org.apache.commons.logging.Log;
import org.apache.log4j.Level;

/**
   Static wrapper around a commons-logging Log, with helpers for mapping Log4j and JDK log levels.
*/
public class LogUtils
  {
    /**
     *  |fatal| log level
     */
    public final static String FATAL = "FATAL";

    /**
      |error| log level
     */
    public final static String ERROR = "ERROR";

    /**
      |warn| log level
     */
    public final static String WARN  = "WARN";

    /**
      |info| log level
     */
    public final static String INFO  = "INFO";

    /**
      |debug| log level
     */
    public final static String DEBUG = "DEBUG";

    /**
      |trace| log level
     */
    public final static String TRACE = "TRACE";

    /**
      |fatal| log level
     */
    public final static int FATAL_INT = 6;

    /**
      |error| log level
     */
    public final static int ERROR_INT = 5;

    /**
      |warn| log level
     */
    public final static int WARN_INT  = 4;

    /**
      |info| log level
     */
    public final static int INFO_INT  = 3;

    /**
      |debug| log level
     */
    public final static int DEBUG_INT  = 2;

    /**
      |trace| log level
     */
    public final static int TRACE_INT  = 1;

    /**
     * Shared logger behind every level method, which calls it without a null check. It must be
     * assigned before any logging call, including the fallbacks in logToFile and logToConsole.
     */
    public static Log log = null;

    /**
     * Optional. When null, logToConsole sends messages to info on the main log instead.
     */
    public static Log console = null;

    /**
     * Optional. When null, logToFile sends messages to info on the main log instead.
     */
    public static Log logFile = null;


    /**
     * A Throwable argument is logged as the cause with an empty message, so its stack trace is
     * kept rather than only its toString.
     */
    public static void logToFile(Object m)
    {
        if(m instanceof Throwable)
        {
           logToFile("", (Throwable)m);
        }
        else
        {
            logToFile(m, null);
        }
    }
    
    /**
     * Writes to logFile at trace level, so nothing appears unless trace is enabled on that log.
     */
    public static void logToFile(Object message, Throwable t)
    {
        if(logFile == null)
        {
            info(message, t);
        }
        else
        {
            if(t != null)
            {
                logFile.trace(message, t);
            }
            else
            {
                logFile.trace(message);
            }
        }
    }

    public static void logToConsole(Object m)
    {
        if(m instanceof Throwable)
        {
           logToConsole("", (Throwable)m);
        }
        else
        {
            logToConsole(m, null);
        }
    }
    
    /**
     * Writes to console at info level, so it is filtered by that log's info setting.
     */
    public static void logToConsole(Object message, Throwable t)
    {
        if(console == null)
        {
            info(message, t);
        }
        else
        {
            if(t != null)
            {
                console.info(message, t);
            }
            else
            {
                console.info(message);
            }
        }
    }

    
    public static void trace(Object message)
    {
        log.trace(message);
    }

    
    /**
     * Checks if this logger is enabled for the FATAL priority.
     */
    public static boolean isFatalEnabled()
    {
        return log.isFatalEnabled();
    }
    
    /**
     * Logs a message object with the WARN priority.
     * @param message the message object to log.
     */
    public static void warn(Object message)
    {
        log.warn(message);
    }

    public static void trace(Object message, Throwable t)
    {
        log.trace(message, t);
    }  
 
    /**
     * Checks if this logger is enabled for the WARN priority.
     */
    public static boolean isWarnEnabled()
    {
        return log.isWarnEnabled();
    }

    /**
     * Checks if this logger is enabled for the TRACE priority.
     */
    public static boolean isTraceEnabled()
    {
        return log.isTraceEnabled();
    }

    /**
     * Checks if this logger is enabled for the ERROR priority.
     */
    public static boolean isErrorEnabled()
    {
        return log.isErrorEnabled();
    }

    /**
     * Checks if this logger is enabled for the INFO priority.
     */
    public static boolean isInfoEnabled()
    {
        return log.isInfoEnabled();
    }

    /**
     * Checks if this logger is enabled for the DEBUG priority.
     */
    public static boolean isDebugEnabled()
    {
        return log.isDebugEnabled();
    }


    /**
     * Logs a message with the FATAL priority.
     * @param message message to be logged
     * @param t the exception to log, including its stack trace.
     */
    public static void fatal(Object message, Throwable t)
    {
        log.fatal(message, t);
    }
    
   /**
     * Logs a message object with the DEBUG priority.
     * @param message - the message object to log.
     */
    public static void debug(Object message, Throwable t)
    {
        log.debug(message, t);
    }

    /**
     * Logs a message with the ERROR priority.
     * @param message - message to be logged
     */
    public static void error(Object message, Throwable t)
    {
        log.error(message, t);
    }

  /**
     * Logs a message object with the WARN priority.
     * @param message the message object to log.
     * @param t the exception to log, including its stack trace.
     */
    public static void warn(Object message, Throwable t)
    {
        log.warn(message, t);
    }

   /**
     * Logs a message object with the DEBUG priority.
     * @param message - the message object to log.
     */
    public static void debug(Object message)
    {
        log.debug(message);
    }

    /**
     * Logs a message with the ERROR priority.
     * @param message - message to be logged
     */
    public static void error(Object message)
    {
        log.error(message);
    }

    /**
     * Logs a message object with the INFO priority.
     * @param message - the message object to log.
     */
    public static void info(Object message)
    {
        log.info(message);
    }


    /**
     * Logs a message object with the INFO priority.
     * @param message the message object to log.
     * @param t log this cause.
     */
    public static void info(Object message, Throwable t)
    {
        log.info(message, t);
    }


    public static void fatal(Object message)
    {
        log.fatal(message);
    }



    /**
     * Maps Log4j ALL and TRACE to this class's TRACE. Any level not listed, such as OFF, maps to
     * INFO.
     */
    public static int getLevelInt(Level l)
    {
        switch( l.toInt() )
          {
            case Level.ALL_INT   : return TRACE_INT;
            case Level.TRACE_INT : return TRACE_INT;
            case Level.DEBUG_INT : return DEBUG_INT;
            case Level.INFO_INT  : return INFO_INT;
            case Level.WARN_INT  : return WARN_INT;
            case Level.ERROR_INT : return ERROR_INT;
            case Level.FATAL_INT : return FATAL_INT;
                
            default:                return INFO_INT;
          }
    }

    /**
     * Matches on intValue, so a custom JDK level with the same number counts as that level. FINEST
     * and FINER both become TRACE, CONFIG becomes INFO and SEVERE becomes FATAL; nothing yields
     * ERROR. ALL, OFF and other values become INFO.
     */
    public static int getLevelInt(java.util.logging.Level l)
    {
        int jdkLevel = l.intValue();

	    if(jdkLevel == java.util.logging.Level.FINEST.intValue())
        {
            return TRACE_INT;
        }
        else if(jdkLevel == java.util.logging.Level.FINER.intValue())
        {
            return TRACE_INT;
        }
        else if(jdkLevel == java.util.logging.Level.FINE.intValue())
        {
            return DEBUG_INT;
        }
        else if(jdkLevel == java.util.logging.Level.CONFIG.intValue())
        {
            return INFO_INT;
        }
        else if(jdkLevel == java.util.logging.Level.INFO.intValue())
        {
            return INFO_INT;
        }
        else if(jdkLevel == java.util.logging.Level.WARNING.intValue())
        {
            return WARN_INT;
        }
        else if(jdkLevel == java.util.logging.Level.SEVERE.intValue())
        {
            return FATAL_INT;
        }

        return INFO_INT;
    }

    public static String getLevel(Level l)
    {
        return LogUtils.getLevel(getLevelInt(l));
    }

    public static String getLevel(java.util.logging.Level l)
    {
        return LogUtils.getLevel(getLevelInt(l));
    }

    /**
     * Accepts three numeric scales, tried in this order: this class's 1 to 6, then JDK values
     * (INFO is 800, SEVERE is 1000), then Log4j values (INFO_INT is 20000). The ranges do not
     * overlap, so each number has one meaning. Anything unmatched becomes INFO.
     */
    public static String getLevel(int level)
    {
        switch( level )
        {
            case TRACE_INT : return TRACE;
            case DEBUG_INT : return DEBUG;
            case INFO_INT  : return INFO;
            case WARN_INT  : return WARN;
            case ERROR_INT : return ERROR;
            case FATAL_INT : return FATAL;

            default:
            {
                if(level == java.util.logging.Level.FINEST.intValue())
                {
                    return TRACE;
                }
                else if(level == java.util.logging.Level.FINER.intValue())
                {
                    return TRACE;
                }
                else if(level == java.util.logging.Level.FINE.intValue())
                {
                    return DEBUG;
                }
                else if(level == java.util.logging.Level.CONFIG.intValue())
                {
                    return INFO;
                }
                else if(level == java.util.logging.Level.INFO.intValue())
                {
                    return INFO;
                }
                else if(level == java.util.logging.Level.WARNING.intValue())
                {
                    return WARN;
                }
                else if(level == java.util.logging.Level.SEVERE.intValue())
                {
                    return FATAL;
                }

                switch( level )
                {
                    case Level.ALL_INT   : return TRACE;
                    case Level.DEBUG_INT : return DEBUG;
                    case Level.INFO_INT  : return INFO;
                    case Level.WARN_INT  : return WARN;
                    case Level.ERROR_INT : return ERROR;
                    case Level.FATAL_INT : return FATAL;

                    default:
                        return INFO;
                }
            }
        }
    }

    /**
     * Compares case-insensitively against this class's names, then JDK names, then Log4j names.
     * Null or an unknown name returns INFO.
     */
    public static int getLevelInt(String level)
    {
        if(FATAL.equalsIgnoreCase(level))
        {
            return FATAL_INT;
        }
        else if(ERROR.equalsIgnoreCase(level))
        {
            return ERROR_INT;
        }
        else if(WARN.equalsIgnoreCase(level))
        {
            return WARN_INT;
        }
        else if(INFO.equalsIgnoreCase(level))
        {
            return INFO_INT;
        }
        else if(TRACE.equalsIgnoreCase(level))
        {
            return TRACE_INT;
        }
        else if(DEBUG.equalsIgnoreCase(level))
        {
            return DEBUG_INT;
        }
        else if(DEBUG.equalsIgnoreCase(level))
        {
            return DEBUG_INT;
        }
        // JDK level...
        else if("finest".equalsIgnoreCase(level))
        {
            return TRACE_INT;
        }
        else if("finer".equalsIgnoreCase(level))
        {
            return TRACE_INT;
        }
        else if("fine".equalsIgnoreCase(level))
        {
            return DEBUG_INT;
        }
        else if("config".equalsIgnoreCase(level))
        {
            return INFO_INT;
        }
        else if("info".equalsIgnoreCase(level))
        {
            return INFO_INT;
        }
        else if("warning".equalsIgnoreCase(level))
        {
            return WARN_INT;
        }
        else if("severe".equalsIgnoreCase(level))
        {
            return FATAL_INT;
        }

        // Log4j levels

        else if("all".equalsIgnoreCase(level))
        {
            return TRACE_INT;
        }
        else if("debug".equalsIgnoreCase(level))
        {
            return DEBUG_INT;
        }
        else if("info".equalsIgnoreCase(level))
        {
            return INFO_INT;
        }
        else if("warn".equalsIgnoreCase(level))
        {
            return WARN_INT;
        }
        else if("error".equalsIgnoreCase(level))
        {
            return ERROR_INT;
        }
        else if("fatal".equalsIgnoreCase(level))
        {
            return FATAL_INT;
        }

        return INFO_INT;
    }


    /**
     * Logs the message at the most verbose level that is enabled on the given log.
     */
    public static void log(Log log, String message, Throwable t)
    {
        // Uses the lowest enabled level, so the message is written whenever any level is enabled.
        // If none is enabled, it is dropped.
        if     ( log.isTraceEnabled() )           log(log, message, t, LogUtils.TRACE_INT ) ;
        else if( log.isDebugEnabled() )           log(log, message, t, LogUtils.DEBUG_INT ) ;
        else if( log.isInfoEnabled()  )           log(log, message, t, LogUtils.INFO_INT  ) ;
        else if( log.isWarnEnabled()  )           log(log, message, t, LogUtils.WARN_INT  ) ;
        else if( log.isErrorEnabled() )           log(log, message, t, LogUtils.ERROR_INT ) ;
        else if( log.isFatalEnabled() )           log(log, message, t, LogUtils.FATAL_INT ) ;
    }

    /**
     * Logs the message at the given level; unknown levels are ignored.
     *
     * @param log
     * @param message
     * @param t
     * @param level
     */
    public static void log(Log log, String message, Throwable t, int level)
    {
        // Without a throwable, the one-argument form is used. A level outside TRACE_INT to
        // FATAL_INT logs nothing.
        if     ( level == LogUtils.TRACE_INT ) { if( t==null ) log.trace(message); else log.trace(message, t); }
        else if( level == LogUtils.DEBUG_INT ) { if( t==null ) log.debug(message); else log.debug(message, t); }
        else if( level == LogUtils.INFO_INT  ) { if( t==null ) log.info (message); else log.info (message, t); }
        else if( level == LogUtils.WARN_INT  ) { if( t==null ) log.warn (message); else log.warn (message, t); }
        else if( level == LogUtils.ERROR_INT ) { if( t==null ) log.error(message); else log.error(message, t); }
        else if( level == LogUtils.FATAL_INT ) { if( t==null ) log.fatal(message); else log.fatal(message, t); }
    }

    /**
     * Logs each interface AopUtils reports for the target's class, with the class name of the
     * loader that defined it, at error level on the given log.
     */
    public static void logClassCastException(ClassCastException e, Log log, Object target, String prefix)
    {
        log.error("(DebugLogUtil) ClassCastException: " + e.getMessage());
        if( target!=null )
        {
            Class [] clArray = AopUtils.getTargetInterfaces(target.getClass());

            // A null array logs only the exception line.
            if( clArray!=null )
            {
                log.error(prefix + " implements:");
                for( int i=0; i<clArray.length; i++ )
                {
                    Class cl = clArray[i];
                    log.error("   " + cl.getName() + " -  CL: " + cl.getClassLoader());
                }
            }
        }
        else
        {
            log.error("(DebugLogUtil) target is null");
        }
    }
}
