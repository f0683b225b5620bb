package oz.util;

import java.util.regex.Pattern;

public class StringSplitter {

	/**
	 * Splits s at every occurrence of sep, taken literally; null for a null s.
	 */
	public static String[] split(String s, String sep) {
		return s == null ? null : s.split(Pattern.quote(sep), -1);
	}
}
