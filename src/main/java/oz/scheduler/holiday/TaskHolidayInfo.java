/*
 * Serializes a holiday info as its name, a date count and each date string, and on read checks
 * each date before keeping it; checkDate is also used by TaskHolidayManager when it loads its
 * file.
 */
package oz.scheduler.holiday;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;

/**
 * A named list of holiday dates, each yyyyMMdd.
 */
public class TaskHolidayInfo {
	public String name;
	public Vector holidays = new Vector();

	public TaskHolidayInfo(String name) {
		this.name = name;
	}

	public void write(OZDataOutputStream out) throws IOException {
		out.writeString(name);
		out.writeInt(holidays.size());
		for (int i = 0; i < holidays.size(); i++) {
			out.writeString((String) holidays.elementAt(i));
		}
	}

	/**
	 * @throws SchedulerException when a date is not a valid yyyyMMdd date.
	 */
	public void read(OZDataInputStream in) throws IOException, SchedulerException {
		name = in.readString();
		// Clearing first makes read replace the dates; if one fails the check, holidays keeps the
		// dates read before it and the rest of the stream is left unread.
		holidays.removeAllElements();
		for (int i = in.readInt(); i > 0; i--) {
			String date = in.readString();
			checkDate(date);
			holidays.addElement(date);
		}
	}

	static void checkDate(String date) throws SchedulerException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing refuses a day past the end of its month, such as the 30th of
		// February, which lenient parsing would roll into the next month.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		// The length test refuses anything but eight characters, and the parse position must reach
		// the end, so no part of the string is left unparsed.
		if (date == null || date.length() != 8 || format.parse(date, position) == null
				|| position.getIndex() != 8) {
			throw new SchedulerException("Invalid holiday date : " + date);
		}
	}
}
