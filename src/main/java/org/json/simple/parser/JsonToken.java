package org.json.simple.parser;

/**
 * Token of JsonLexer: type 0 value, 1 and 2 object start and end, 3 and 4 array start and end,
 * 5 comma, 6 colon, -1 end of input.
 */
public class JsonToken extends Yytoken {

	public JsonToken(int type, Object value) {
		super(type, value);
	}
}
