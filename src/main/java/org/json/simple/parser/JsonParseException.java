package org.json.simple.parser;

/**
 * Error of JsonParser: the position of the failing token, the error type (0 unexpected
 * character, 1 unexpected token, 2 unexpected exception) and the unexpected object.
 */
public class JsonParseException extends ParseException {

	public JsonParseException(int position, int errorType, Object unexpectedObject) {
		super(position, errorType, unexpectedObject);
	}
}
