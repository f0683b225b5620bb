/*
 * Holds the holiday infos and groups of the process in a lazily created singleton, loaded from the
 * file PropertiesManager names and written back whole after each change. Each public method is
 * synchronized on the instance, checks its input against the lists first, then changes the lists
 * in memory and calls save. Adding or updating a group checks that its refs name existing infos,
 * and removing infos drops them from every group.
 */
package oz.scheduler.holiday;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;

import oz.scheduler.SchedulerException;
import oz.scheduler.main.PropertiesManager;
import oz.util.StringSplitter;

/**
 * The task holiday infos and groups, kept in the file the scheduler properties name: one line
 * each, "info", the name and its dates, or "group", the name and its refs, split by tabs, the
 * dates and refs by commas.
 */
public class TaskHolidayManager {
	private static Category logger = Category.getInstance("oz.TaskHolidayManager");

	/**
	 * Created by the first getInstance call, which also loads the file.
	 */
	private static TaskHolidayManager instance = null;

	/**
	 * A caller keeping one of these Vectors sees changes the update methods make in place, but not
	 * the new lists a reload puts here.
	 */
	public Vector taskHolidayInfoList = new Vector();
	public Vector taskHolidayGroupInfoList = new Vector();

	public static synchronized TaskHolidayManager getInstance() throws SchedulerException {
		if (instance == null) {
			instance = new TaskHolidayManager();
			// instance is set before reload, so if reload throws, later calls return it with empty
			// lists and do not load again.
			instance.reload();
		}
		return instance;
	}

	/** Rereads both lists from the file; a missing file holds none. */
	public synchronized void reload() throws SchedulerException {
		// Lines go into new lists, so a bad file that throws leaves the current lists as they
		// were.
		Vector infos = new Vector();
		Vector groups = new Vector();
		File file = new File(PropertiesManager.getTaskHolidayFile());
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] fields = StringSplitter.split(line, "\t");
					// Lines without a name field are skipped.
					if (fields.length < 2) {
						continue;
					}
					// A line of only type and name, or one with an empty third field, gives an
					// entry with no values.
					String[] values = fields.length < 3 || fields[2].length() == 0 ? new String[0]
							: StringSplitter.split(fields[2], ",");
					// Lines whose type is neither "info" nor "group" are ignored.
					if (fields[0].equals("info")) {
						TaskHolidayInfo info = new TaskHolidayInfo(fields[1]);
						for (int i = 0; i < values.length; i++) {
							// One invalid date fails the whole reload with SchedulerException,
							// keeping the previous lists.
							TaskHolidayInfo.checkDate(values[i]);
							info.holidays.addElement(values[i]);
						}
						infos.addElement(info);
					} else if (fields[0].equals("group")) {
						// Group refs are not checked against the infos here, so the file may hold
						// refs to infos it does not list.
						TaskHolidayGroupInfo ginfo = new TaskHolidayGroupInfo(fields[1]);
						for (int i = 0; i < values.length; i++) {
							ginfo.refs.addElement(values[i]);
						}
						groups.addElement(ginfo);
					}
				}
			} catch (IOException e) {
				// Only the message of the IOException is kept.
				throw new SchedulerException("Fail to read the task holiday file : " + e.getMessage());
			} finally {
				try {
					if (reader != null) reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Both lists are swapped in only after the whole file has been read.
		taskHolidayInfoList = infos;
		taskHolidayGroupInfoList = groups;
		logger.debug("Task holidays loaded : " + infos.size() + " infos, " + groups.size() + " groups");
	}

	/**
	 * Rewrites the whole file, infos first, then groups; callers change the lists before calling
	 * it, so if it fails the lists and the file differ until the next successful save or reload.
	 */
	private void save() throws SchedulerException {
		File file = new File(PropertiesManager.getTaskHolidayFile());
		// Parent directories are created so the first save to a new path can open the file.
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		PrintWriter writer = null;
		try {
			// FileOutputStream truncates the old file, so lines of removed entries disappear.
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
			for (int i = 0; i < taskHolidayInfoList.size(); i++) {
				TaskHolidayInfo info = (TaskHolidayInfo) taskHolidayInfoList.elementAt(i);
				// Each line holds the three tab-separated fields reload splits: type, name and the
				// joined values.
				writer.println("info\t" + info.name + "\t" + join(info.holidays));
			}
			for (int i = 0; i < taskHolidayGroupInfoList.size(); i++) {
				TaskHolidayGroupInfo ginfo = (TaskHolidayGroupInfo) taskHolidayGroupInfoList.elementAt(i);
				writer.println("group\t" + ginfo.name + "\t" + join(ginfo.refs));
			}
		} catch (IOException e) {
			throw new SchedulerException("Fail to save the task holiday file : " + e.getMessage());
		} finally {
			if (writer != null) writer.close();
		}
	}

	/**
	 * Joins with commas and no spaces, e.g. refs A and B give "A,B"; an empty Vector gives an
	 * empty string, which reload reads back as no values.
	 */
	private static String join(Vector values) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < values.size(); i++) {
			buffer.append(i > 0 ? "," : "").append(values.elementAt(i));
		}
		return buffer.toString();
	}

	/**
	 * Linear search by exact, case-sensitive name; -1 when absent.
	 */
	private int indexOfInfo(String name) {
		for (int i = 0; i < taskHolidayInfoList.size(); i++) {
			if (((TaskHolidayInfo) taskHolidayInfoList.elementAt(i)).name.equals(name)) return i;
		}
		return -1;
	}

	private int indexOfGroup(String name) {
		for (int i = 0; i < taskHolidayGroupInfoList.size(); i++) {
			if (((TaskHolidayGroupInfo) taskHolidayGroupInfoList.elementAt(i)).name.equals(name)) return i;
		}
		return -1;
	}

	/**
	 * requireInfo and requireGroup turn an unknown name into SchedulerException, so callers can
	 * use the returned index directly.
	 */
	private int requireInfo(String name) throws SchedulerException {
		int index = indexOfInfo(name);
		if (index < 0) throw new SchedulerException("Unknown task holiday info : " + name);
		return index;
	}

	private int requireGroup(String name) throws SchedulerException {
		int index = indexOfGroup(name);
		if (index < 0) throw new SchedulerException("Unknown task holiday group : " + name);
		return index;
	}

	/**
	 * Any ref that names no existing info fails the whole call before anything changes.
	 */
	private void checkRefs(List refs) throws SchedulerException {
		for (int i = 0; i < refs.size(); i++) {
			requireInfo((String) refs.get(i));
		}
	}

	public synchronized void addTaskHolidayInfo(TaskHolidayInfo info) throws SchedulerException {
		// Names are unique within each list, so a second add of the same name is refused.
		if (indexOfInfo(info.name) >= 0) throw new SchedulerException("Task holiday info already exists : " + info.name);
		taskHolidayInfoList.addElement(info);
		save();
	}

	public synchronized void updateTaskHolidayInfo(String name, TaskHolidayInfo info) throws SchedulerException {
		int index = requireInfo(name);
		// A rename is refused if another info already has the new name; keeping the same name is
		// allowed, and group refs to the old name are left as they are.
		if (!name.equals(info.name) && indexOfInfo(info.name) >= 0) {
			throw new SchedulerException("Task holiday info already exists : " + info.name);
		}
		taskHolidayInfoList.setElementAt(info, index);
		save();
	}

	/** Removes the named infos, and the refs of the groups to them. */
	public synchronized void removeTaskHolidayInfos(String[] names) throws SchedulerException {
		// All names are checked before any removal, so one unknown name removes nothing.
		for (int i = 0; i < names.length; i++) {
			requireInfo(names[i]);
		}
		for (int i = 0; i < names.length; i++) {
			// Each name is looked up again because earlier removals shift the indexes.
			taskHolidayInfoList.removeElementAt(indexOfInfo(names[i]));
			for (int j = 0; j < taskHolidayGroupInfoList.size(); j++) {
				((TaskHolidayGroupInfo) taskHolidayGroupInfoList.elementAt(j)).refs.removeElement(names[i]);
			}
		}
		save();
	}

	public synchronized void addTaskHolidayGroupInfo(TaskHolidayGroupInfo ginfo) throws SchedulerException {
		if (indexOfGroup(ginfo.name) >= 0) throw new SchedulerException("Task holiday group already exists : " + ginfo.name);
		checkRefs(ginfo.refs);
		taskHolidayGroupInfoList.addElement(ginfo);
		save();
	}

	public synchronized void updateTaskHolidayGroupInfo(String name, TaskHolidayGroupInfo ginfo) throws SchedulerException {
		int index = requireGroup(name);
		if (!name.equals(ginfo.name) && indexOfGroup(ginfo.name) >= 0) {
			throw new SchedulerException("Task holiday group already exists : " + ginfo.name);
		}
		// The refs are checked even when the name stays the same.
		checkRefs(ginfo.refs);
		taskHolidayGroupInfoList.setElementAt(ginfo, index);
		save();
	}

	public synchronized void removeTaskHolidayGroupInfo(String name) throws SchedulerException {
		// Infos the group referred to stay in their list.
		taskHolidayGroupInfoList.removeElementAt(requireGroup(name));
		save();
	}

	public synchronized void addGroupRefs(String name, String[] refs) throws SchedulerException {
		TaskHolidayGroupInfo ginfo = (TaskHolidayGroupInfo) taskHolidayGroupInfoList.elementAt(requireGroup(name));
		// All refs are checked before any is added, and refs already in the group are skipped, so
		// adding A twice leaves one A.
		checkRefs(Arrays.asList(refs));
		for (int i = 0; i < refs.length; i++) {
			if (!ginfo.refs.contains(refs[i])) ginfo.refs.addElement(refs[i]);
		}
		save();
	}

	public synchronized void removeGroupRefs(String name, String[] refs) throws SchedulerException {
		TaskHolidayGroupInfo ginfo = (TaskHolidayGroupInfo) taskHolidayGroupInfoList.elementAt(requireGroup(name));
		for (int i = 0; i < refs.length; i++) {
			// Refs not in the group are ignored, and removeElement drops only the first match of
			// each.
			ginfo.refs.removeElement(refs[i]);
		}
		save();
	}
}
