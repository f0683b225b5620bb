package oz.framework.policy;

/**
 * The messages of this code are plain text; decode hands them back as they are.
 */
public class MessageDecoder {

	public static String decode(String text) {
		return text;
	}
}
