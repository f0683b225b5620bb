package oz;

public class Helper {

	/**
	 * @return a log message carrying its error code, as "[code] text".
	 */
	public static String msg(int code, String text) {
		return "[" + code + "] " + text;
	}
}
