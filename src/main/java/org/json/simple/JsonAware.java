package org.json.simple;

/**
 * Implementations return their own complete JSON text for this object.
 */
public interface JsonAware {
	/**
	 * @return this object as JSON text.
	 */
	String toJsonString();
}
