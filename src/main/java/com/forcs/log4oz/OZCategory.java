/*
 * Forwards each OZLog call, with its message and optional throwable, to the log4j Category of the
 * name given to the constructor.
 */
package com.forcs.log4oz;

import org.apache.log4j.Category;

/**
 * OZLog over a log4j Category of the same name.
 */
public class OZCategory implements OZLog {
	private Category category;

	public OZCategory(String name) {
		// Category.getInstance returns the same category for the same name, so two OZCategory
		// objects of one name share its level and appenders.
		category = Category.getInstance(name);
	}

	public void debug(String message) {
		category.debug(message);
	}

	public void debug(String message, Throwable t) {
		category.debug(message, t);
	}

	public void info(String message) {
		category.info(message);
	}

	public void info(String message, Throwable t) {
		category.info(message, t);
	}

	public void warn(String message) {
		category.warn(message);
	}

	public void warn(String message, Throwable t) {
		category.warn(message, t);
	}

	public void error(String message) {
		category.error(message);
	}

	public void error(String message, Throwable t) {
		category.error(message, t);
	}
}
