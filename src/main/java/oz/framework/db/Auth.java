package oz.framework.db;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Auth {

	/**
	 * @return the UTF-8 bytes of text in Base64.
	 */
	public static String encode(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}
}
