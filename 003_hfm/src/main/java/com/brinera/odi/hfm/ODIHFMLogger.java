/*
 * Sends log messages to a named log4j logger that writes to one file, appending to it rather than
 * overwriting it. Each public logging method passes a fixed int code to the private log method,
 * and the switch there picks the log4j level. Only the fatal and error paths pass a throwable on
 * to log4j. Because log4j keeps one shared logger per name, close() detaches this instance's
 * appender before closing it, so later messages on that name no longer go to the file.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;

import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Logger that logs to the HFM Log File
 *
 */
public class ODIHFMLogger {
	/**
	 * These codes are private selectors for the switch in log(int, String, Throwable), not log4j
	 * level values.
	 */
	private final static int FATAL = 0;
	private final static int ERROR = 1;
	private final static int WARNING = 2;
	private final static int INFO = 3;
	private final static int DEBUG = 4;

	private static final String LOGPATTERN = "%d %-5p [%t]: %m%n";
	private final Logger logger;
	private FileAppender fa;

	public ODIHFMLogger(String loggerName, String logFileName)
			throws ODIHAppException {
		logger = Logger.getLogger(loggerName);
		// Level.ALL lets debug messages through as well, so the appender gets every message.
		logger.setLevel(Level.ALL);
		try {
			// The final true opens the file in append mode, so existing content is kept.
			fa = new FileAppender(new PatternLayout(LOGPATTERN), logFileName,
					true);
			// Get the appender ready
			fa.activateOptions();
			// getLogger returns the same logger for the same name, so a second instance with that
			// name adds a second appender.
			logger.addAppender(fa);
		} catch (IOException ioEx) {
			throw new ODIHAppException(
					"Error in load while initializing logger. Message: "
							+ ioEx.getMessage(), ioEx);
		}
	}

	public void log(String msg, Throwable t) {
		// The frames are flattened by Arrays.toString into "[frame1, frame2]" and logged at error
		// level as plain text, so t must not be null.
		String msg1 = msg + " " + Arrays.toString(t.getStackTrace());
		logError(msg1);
	}

	public void logInfo(String msg) {
		log(INFO, msg, null);
	}

	public void logError(String msg) {
		log(ERROR, msg, null);
	}

	public void logError(String msg, Throwable t) {
		log(ERROR, msg, t);
	}

	public void logWarning(String msg) {
		log(WARNING, msg, null);
	}

	public void logDebug(String msg) {
		log(DEBUG, msg, null);
	}

	public void logFatal(String msg) {
		log(FATAL, msg, null);
	}

	public void logFatal(String msg, Throwable t) {
		log(FATAL, msg, t);
	}

	public void close() {
		// The appender is removed before it is closed, so the shared logger never writes to a
		// closed appender.
		if (logger != null && fa != null)
			logger.removeAppender(fa);
		if (fa != null)
			fa.close();
	}

	private void log(int msgType, String msg, Throwable t) {
		if (logger == null) {
			return;
		}

		// WARNING, INFO and DEBUG ignore t, and any other code logs nothing.
		switch (msgType) {
		case FATAL:
			if (t != null)
				logger.fatal(msg, t);
			else
				logger.fatal(msg);
			break;
		case ERROR:
			if (t != null)
				logger.error(msg, t);
			else
				logger.error(msg);
			break;
		case WARNING:
			logger.warn(msg);
			break;
		case INFO:
			logger.info(msg);
			break;
		case DEBUG:
			logger.debug(msg);
			break;
		}
	}
}
