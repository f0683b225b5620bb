package oz.util;

import java.util.Vector;

public class StringSplitter {

	/**
	 * Splits s at every occurrence of sep, taken literally; null for a null s.
	 */
	public static String[] split(String s, String sep) {
		if (s == null) {
			return null;
		}
		Vector parts = new Vector();
		int start = 0;
		int found;
		while ((found = s.indexOf(sep, start)) >= 0) {
			parts.addElement(s.substring(start, found));
			start = found + sep.length();
		}
		parts.addElement(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}
}
