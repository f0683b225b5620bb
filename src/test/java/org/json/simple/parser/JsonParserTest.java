/*
 * Tests JsonParser in three areas: default parsing into JSONObject and JSONArray, containers made
 * by a ContainerFactory, and the position and error type that ParseException gives for malformed
 * input.
 */
package org.json.simple.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

class JsonParserTest {

	@Test
	void parsesObjectsArraysAndValues() throws Exception {
		Object parsed = new JsonParser().parse("{\"a\":[1,2.5,{\"b\":null}],\"c\":true,\"d\":\"x\\ny\"}");
		JSONObject map = (JSONObject) parsed;
		JSONArray list = (JSONArray) map.get("a");
		// Whole numbers parse to Long and decimals parse to Double.
		assertEquals(Long.valueOf(1), list.get(0));
		assertEquals(Double.valueOf(2.5), list.get(1));
		// A null value still keeps its key in the map.
		assertTrue(((Map) list.get(2)).containsKey("b"));
		assertEquals(Boolean.TRUE, map.get("c"));
		assertEquals("x\ny", map.get("d"));
		// Blanks around a top-level value are skipped.
		assertEquals(Long.valueOf(12), new JsonParser().parse(" 12 "));
		assertEquals("[[],{}]", ((JSONArray) new JsonParser().parse("[[],{}]")).toJSONString());
	}

	@Test
	void containerFactoryMakesTheContainers() throws Exception {
		ContainerFactory ordered = new ContainerFactory() {
			public Map createObjectContainer() {
				return new LinkedHashMap();
			}

			public List createArrayContainer() {
				return new LinkedList();
			}
		};
		Map map = (Map) new JsonParser().parse("{\"z\":1,\"a\":[{\"m\":2}],\"k\":3}", ordered);
		assertTrue(map instanceof LinkedHashMap);
		assertEquals("[z, a, k]", map.keySet().toString());
		// Nested objects come from the factory too, and the LinkedHashMap keeps the keys in input
		// order.
		assertTrue(((List) map.get("a")).get(0) instanceof LinkedHashMap);

		ContainerFactory none = new ContainerFactory() {
			public Map createObjectContainer() {
				return null;
			}

			public List createArrayContainer() {
				return null;
			}
		};
		// When the factory returns null, the parser falls back to its own JSONArray.
		assertTrue(new JsonParser().parse("[{}]", none) instanceof JSONArray);
	}

	@Test
	void badJsonGivesItsPosition() {
		ParseException e = assertThrows(ParseException.class, () -> new JsonParser().parse("{\"a\":}"));
		// Position 5 is the offset of the '}' that stands where a value belongs. For "[1,2" the
		// position is 4, the end of the input.
		assertEquals(5, e.getPosition());
		assertEquals(1, e.getErrorType());
		assertEquals(4, assertThrows(ParseException.class, () -> new JsonParser().parse("[1,2")).getPosition());
		// A second top-level value is rejected, and so is a key that is not a string.
		assertThrows(ParseException.class, () -> new JsonParser().parse("1 2"));
		assertThrows(ParseException.class, () -> new JsonParser().parse("{1:2}"));
		assertEquals(0, assertThrows(ParseException.class, () -> new JsonParser().parse("#")).getErrorType());
	}
}
