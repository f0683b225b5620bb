package org.json.simple.parser;

import java.util.List;
import java.util.Map;

/**
 * Container factory for creating containers for JSON object and JSON array.
 * 
 */
public interface ContainerFactory
{
	/**
	 * @return A Map instance to store JSON object, or null if you want to use org.json.simple.JSONObject.
	 */
	public Map createObjectContainer();
	 
	/**
	 * @return A List instance to store JSON array, or null if you want to use org.json.simple.JSONArray.
	 */
	public List createArrayContainer();
}
