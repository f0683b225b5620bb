package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * A response of the scheduler, with the same header as a request: int version, the class name,
 * then the body of the subclass.
 */
public abstract class OZSCHDResponseAbstract {
	private String className;
	private int version;

	public void setClassName(String className) {
		this.className = className;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void write(OZDataOutputStream out) throws IOException {
		out.writeInt(version);
		out.writeString(className);
	}

	/**
	 * Reads the body; SCHDTCPChannel reads the header to pick this class.
	 */
	public abstract void read(OZDataInputStream in) throws IOException;
}
