package oz.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncodeUtil {

	/**
	 * URL-encodes s in the given charset, a space as %20 as file names in headers need.
	 */
	public static String encode(String s, String charset) throws UnsupportedEncodingException {
		return StringUtil.replace(URLEncoder.encode(s, charset), "+", "%20");
	}
}
