package oz.scheduler;

import oz.Helper;

/**
 * Error of the scheduler. A code is carried in the message, so it stays in the message chain when
 * the exception is wrapped or sent to a client.
 */
public class SchedulerException extends Exception {
	private int code = 0;

	public SchedulerException(int code, String message) {
		super(Helper.msg(code, message));
		this.code = code;
	}

	public SchedulerException(String message) {
		super(message);
	}

	public SchedulerException(String message, Throwable origin) {
		super(message, origin);
	}

	public int getCode() {
		return code;
	}

	/** @return the exception this one was made from, or null. */
	public Throwable getOriginEx() {
		return getCause();
	}
}
