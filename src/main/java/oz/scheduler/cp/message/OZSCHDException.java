package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * The answer of the scheduler to a request that failed; SCHDTCPChannel turns it into a
 * SchedulerException with its message.
 */
public class OZSCHDException extends OZSCHDResponseAbstract {
	private String message;

	public OZSCHDException() {
		setClassName("oz.scheduler.cp.message.OZSCHDException");
	}

	public OZSCHDException(String message) {
		this();
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeString(message);
	}

	public void read(OZDataInputStream in) throws IOException {
		message = in.readString();
	}
}
