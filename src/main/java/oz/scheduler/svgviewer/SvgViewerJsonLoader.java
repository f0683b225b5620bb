package oz.scheduler.svgviewer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import oz.util.SortProperties;

/**
 * properties형식의 json을 문자열로부터 읽어들이는 기능을 가진 클래스.
 * 
 * 
 */
public class SvgViewerJsonLoader {

	/**
	 * properties형식의 json을 읽어들이는 기능을 한다.
	 * 
	 * @param content
	 *            읽어들일 json형식을 가진 문자열.
	 * @param key
	 *            읽어들일 json형식을 가진 문자열에서 json object의 key
	 * @return 입력받은 key 값에 해당하는 properties 객체.
	 * @throws ParseException
	 *             json syntax에 맞지 않는 경우.
	 */
	public static SortProperties loadProperties(String content, String key) throws ParseException {
		SortProperties pr = new SortProperties();
		HashMap json = parseJson(content);
		// The value under key must be a JSON array of strings in alternating name, value order.
		// Example: ["a","1","b","2"] gives a=1 and b=2.
		ArrayList args = (JSONArray) json.get(key);

		// An odd-length array throws on the last get(i + 1). A missing key yields null and fails
		// on size().
		for (int i = 0; i < args.size(); i += 2) {
			String param = (String) args.get(i);
			String value = (String) args.get(i + 1);
			pr.setProperty(param, value);
		}

		return pr;
	}

	/**
	 * JSON 형식의 문자열을 읽어들이는 기능을 한다.
	 * 
	 * @param content
	 *            읽어들일 json형식을 가진 문자열.
	 * @return json 형식의 문자열을 읽어서 생성한 JSONObject 객체.
	 * @throws ParseException
	 *             json syntax에 맞지 않는 경우.
	 */
	public static JSONObject parseJson(String content) throws ParseException {
		JSONParser parser = new JSONParser();
		// The top-level value must be a JSON object. json-simple returns it as a JSONObject, which
		// extends HashMap, so an array or scalar fails the cast.
		return (JSONObject) parser.parse(content);
	}
}
