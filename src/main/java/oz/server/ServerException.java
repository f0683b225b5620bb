package oz.server;

import oz.Helper;

/**
 * Error of a server component, with its code and the component's name.
 */
public class ServerException extends Exception {
	public int code;
	public String source;

	public ServerException(int code, String source, String message) {
		super(Helper.msg(code, message));
		this.code = code;
		this.source = source;
	}

	public ServerException(int code, String source, String message, Throwable cause) {
		super(Helper.msg(code, message), cause);
		this.code = code;
		this.source = source;
	}
}
