/*
 * Checked exception that carries only a message, with no cause or code.
 */
package oz.framework.cp;

public class OZCPException extends Exception {

	public OZCPException(String message) {
		super(message);
	}
}
