/*
 * Writes and reads a group as its name, a ref count, then each ref as an OZ string, the same
 * layout TaskHolidayInfo uses for its dates.
 */
package oz.scheduler.holiday;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

/**
 * A named list of the names of the holiday infos it refers to.
 */
public class TaskHolidayGroupInfo {
	public String name;
	public Vector refs = new Vector();

	public TaskHolidayGroupInfo(String name) {
		this.name = name;
	}

	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(name);
		out.writeInt(refs.size());
		for (int i = 0; i < refs.size(); i++) {
			out.writeString((String) refs.elementAt(i));
		}
	}

	public void read(OZDataInputStream in) throws IOException {
		name = in.readString();
		// Clearing first makes read replace the refs of a used object rather than add to them; a
		// count of zero or less leaves refs empty.
		refs.removeAllElements();
		for (int i = in.readInt(); i > 0; i--) {
			refs.addElement(in.readString());
		}
	}
}
