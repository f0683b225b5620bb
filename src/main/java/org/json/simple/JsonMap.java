package org.json.simple;

/**
 * JSON object built by org.json.simple.parser.JsonParser: a JSONObject under the name that parser
 * uses.
 */
public class JsonMap extends JSONObject implements JsonAware {

	public String toJsonString() {
		return toJSONString();
	}
}
