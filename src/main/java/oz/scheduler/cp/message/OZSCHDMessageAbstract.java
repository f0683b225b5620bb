package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataOutputStream;

/**
 * A message of the scheduler protocol. On the wire: int version, the class name, then the body
 * of the subclass.
 */
public abstract class OZSCHDMessageAbstract {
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
}
