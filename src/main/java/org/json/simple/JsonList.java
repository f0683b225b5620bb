package org.json.simple;

/**
 * JSON array built by org.json.simple.parser.JsonParser: a JSONArray under the name that parser
 * uses.
 */
public class JsonList extends JSONArray implements JsonAware {

	public String toJsonString() {
		return toJSONString();
	}
}
