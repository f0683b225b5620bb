package oz.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * @return s as an int, or def when s is not a number.
	 */
	public static int toInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * @return s as an int, or 0 when s is not a number.
	 */
	public static int parseInt(String s) {
		return toInt(s, 0);
	}

	public static boolean toBoolean(String s) {
		return s != null && s.trim().equalsIgnoreCase("true");
	}

	/**
	 * Replaces every occurrence of from, taken literally.
	 */
	public static String replace(String s, String from, String to) {
		if (s == null || isEmpty(from)) {
			return s;
		}
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int found;
		while ((found = s.indexOf(from, start)) >= 0) {
			buffer.append(s.substring(start, found)).append(to);
			start = found + from.length();
		}
		return buffer.append(s.substring(start)).toString();
	}
}
