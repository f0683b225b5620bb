package oz.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Key/value settings that keep their keys in load and insert order.
 */
public class SortProperties {
	private Vector keys = new Vector();
	private Hashtable values = new Hashtable();

	public synchronized void load(InputStream in) throws IOException {
		orderedReader().load(in);
	}

	public synchronized void load(Reader in) throws IOException {
		orderedReader().load(in);
	}

	/** A Properties reader that hands every entry to this object in file order. */
	private Properties orderedReader() {
		return new Properties() {
			public synchronized Object put(Object key, Object value) {
				return SortProperties.this.setProperty((String) key, (String) value);
			}
		};
	}

	public synchronized String getProperty(String key) {
		return (String) values.get(key);
	}

	public synchronized String getProperty(String key, String defaultValue) {
		String value = getProperty(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * A new key goes to the end of the order; a known key keeps its place.
	 */
	public synchronized Object setProperty(String key, String value) {
		if (!values.containsKey(key)) {
			keys.addElement(key);
		}
		return values.put(key, value);
	}

	public synchronized void clear() {
		keys.removeAllElements();
		values.clear();
	}

	/**
	 * @return a copy of the keys in load and insert order.
	 */
	public synchronized Vector propertyNames() {
		return new Vector(keys);
	}
}
