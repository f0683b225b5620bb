package oz.framework.cp.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Data output of the OZ protocol; writeString writes what OZDataInputStream.readString reads.
 */
public class OZDataOutputStream extends DataOutputStream {

	public OZDataOutputStream(OutputStream out) {
		super(out);
	}

	public void writeString(String s) throws IOException {
		if (s == null) {
			writeInt(-1);
			return;
		}
		byte[] bytes = s.getBytes("UTF-8");
		writeInt(bytes.length);
		write(bytes);
	}
}
