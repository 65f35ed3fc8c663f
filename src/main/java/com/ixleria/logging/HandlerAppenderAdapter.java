/*
 * Joins JDK logging and log4j into one sink: subclasses override doPublish and doClose, and the
 * Handler and Appender, each built on first request, turn their own events into those calls, with
 * level names and numbers from LogUtils.
 */
package com.ixleria.logging;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class HandlerAppenderAdapter {

	protected Handler handler = null;
	protected Appender appender = null;

	/**
	 * Every record from either side ends here; by default nothing happens, so output appears only
	 * when a subclass overrides this.
	 */
	protected void doPublish(String level, int levelInt, long timeMillis, Object message, Throwable throwable) {
	}

	protected void doClose() {
	}


	public Appender getAppender() {
		if (appender == null) {
			appender = new AppenderSkeleton() {

				protected void append(LoggingEvent event) {
					ThrowableInformation ti = event.getThrowableInformation();
					Throwable t = ti == null ? null : ti.getThrowable();
					HandlerAppenderAdapter.this.doPublish(
							LogUtils.getLevel(event.getLevel()),
							LogUtils.getLevelInt(event.getLevel()),
							event.timeStamp,
							event.getMessage(),
							t);
				}

				public void close() {
					HandlerAppenderAdapter.this.doClose();
				}

				// No layout is needed because the raw message object goes to doPublish rather than
				// formatted text.
				public boolean requiresLayout() {
					return false;
				}

			};
		}
		return appender;
	}

	public Handler getHandler() {
		if (handler == null) {
			handler = new Handler() {

				public void close() throws SecurityException {
					HandlerAppenderAdapter.this.doClose();
				}

				public void flush() {
				}

				public void publish(LogRecord record) {
					HandlerAppenderAdapter.this.doPublish(
							LogUtils.getLevel(record.getLevel()),
							LogUtils.getLevelInt(record.getLevel()),
							record.getMillis(),
							record.getMessage(),
							record.getThrown());
				}


			};
		}

		return handler;
	}

}
