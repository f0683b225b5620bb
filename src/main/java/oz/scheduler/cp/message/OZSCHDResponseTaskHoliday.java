/*
 * Carries the answer to a task holiday list request. write sends the header, the type, then for 61
 * a count and each TaskHolidayInfo, for 62 a count and each TaskHolidayGroupInfo; any other type
 * sends nothing after the type. read mirrors this once the header has been consumed, appending to
 * the lists the object already holds.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.util.Vector;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.holiday.TaskHolidayGroupInfo;
import oz.scheduler.holiday.TaskHolidayInfo;

/**
 * Response of the task holiday requests; 61 carries the holiday infos, 62 the groups.
 */
public class OZSCHDResponseTaskHoliday extends OZSCHDResponseAbstract {
	private int type;
	/**
	 * Both lists start empty, so read can append to them without a setter being called first.
	 */
	private Vector taskHolidayInfoList = new Vector();
	private Vector taskHolidayGroupInfoList = new Vector();

	public OZSCHDResponseTaskHoliday() {
		setClassName("oz.scheduler.cp.message.OZSCHDResponseTaskHoliday");
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTaskHolidayInfoList(Vector list) {
		taskHolidayInfoList = list;
	}

	public void setTaskHolidayGroupInfoList(Vector list) {
		taskHolidayGroupInfoList = list;
	}

	public Vector getTaskHolidayInfoList() {
		return taskHolidayInfoList;
	}

	public Vector getTaskHolidayGroupInfoList() {
		return taskHolidayGroupInfoList;
	}

	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(type);
		if (type == 61) {
			// The count goes first so the reader knows how many records follow.
			out.writeInt(taskHolidayInfoList.size());
			for (int i = 0; i < taskHolidayInfoList.size(); i++) {
				((TaskHolidayInfo) taskHolidayInfoList.elementAt(i)).write(out);
			}
		} else if (type == 62) {
			out.writeInt(taskHolidayGroupInfoList.size());
			for (int i = 0; i < taskHolidayGroupInfoList.size(); i++) {
				((TaskHolidayGroupInfo) taskHolidayGroupInfoList.elementAt(i)).write(out);
			}
		}
	}

	public void read(OZDataInputStream in) throws IOException {
		type = in.readInt();
		try {
			if (type == 61) {
				// The loop counts down from the sent count; a count of zero or less reads no
				// records.
				for (int i = in.readInt(); i > 0; i--) {
					// The name given here is replaced by read.
					TaskHolidayInfo info = new TaskHolidayInfo("");
					info.read(in);
					taskHolidayInfoList.addElement(info);
				}
			} else if (type == 62) {
				for (int i = in.readInt(); i > 0; i--) {
					TaskHolidayGroupInfo ginfo = new TaskHolidayGroupInfo("");
					ginfo.read(in);
					taskHolidayGroupInfoList.addElement(ginfo);
				}
			}
		} catch (SchedulerException e) {
			// TaskHolidayInfo.read throws SchedulerException for an invalid date; read may only
			// throw IOException, so the message is kept in one but the cause is not.
			throw new IOException(e.getMessage());
		}
	}
}
