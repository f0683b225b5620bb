package org.json.simple.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * Lexer of JsonParser; the scanning is json-simple's, in this same package.
 */
public class JsonLexer {
	/** Position of the beginning of the current token. */
	public int position = 0;

	private Yylex lexer;

	public JsonLexer(Reader in) {
		lexer = new Yylex(in);
	}

	public void setInput(Reader in) {
		lexer.yyreset(in);
		position = 0;
	}

	/**
	 * @return the next token, or null at the end of the input.
	 */
	public JsonToken nextToken() throws IOException, JsonParseException {
		Yytoken token = null;
		try {
			token = lexer.yylex();
		} catch (ParseException e) {
			throw new JsonParseException(e.getPosition(), e.getErrorType(), e.getUnexpectedObject());
		} finally {
			position = lexer.getPosition();
		}
		return token == null ? null : new JsonToken(token.type, token.value);
	}
}
