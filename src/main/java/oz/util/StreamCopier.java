package oz.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamCopier {

	/**
	 * Copies in to out until the end of in.
	 *
	 * @return the number of bytes copied.
	 */
	public static int copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int total = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			total += len;
		}
		out.flush();
		return total;
	}
}
