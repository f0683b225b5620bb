/*
 * Four levels, debug, info, warn and error, each taking a message alone or with a throwable;
 * OZCategory passes them to log4j.
 */
package com.forcs.log4oz;

/**
 * Logger of the web side.
 */
public interface OZLog {
	void debug(String message);

	void debug(String message, Throwable t);

	void info(String message);

	void info(String message, Throwable t);

	void warn(String message);

	void warn(String message, Throwable t);

	void error(String message);

	void error(String message, Throwable t);
}
