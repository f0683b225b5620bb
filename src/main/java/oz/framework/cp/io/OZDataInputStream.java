package oz.framework.cp.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Data input of the OZ protocol. A string is an int byte count, -1 for null, then its UTF-8 bytes.
 */
public class OZDataInputStream extends DataInputStream {

	public OZDataInputStream(InputStream in) {
		super(in);
	}

	public String readString() throws IOException {
		int length = readInt();
		if (length < 0) {
			return null;
		}
		byte[] bytes = new byte[length];
		readFully(bytes);
		return new String(bytes, "UTF-8");
	}

	public String readUTF2() throws IOException {
		return readString();
	}
}
