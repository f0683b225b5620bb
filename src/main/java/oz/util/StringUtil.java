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
		return s == null || isEmpty(from) ? s : s.replace(from, to);
	}
}
