/*
 * Request message for task-holiday records and groups. A client sets the type and the fields that
 * type needs, and write serializes them after the base fields. On the server, read rebuilds the
 * same fields and fetchMessage runs the matching TaskHolidayManager call, then writes an
 * OZSCHDResponseTaskHoliday. Types 61, 62 and 79 carry only the type; 61 and 62 fill lists in the
 * response, while the other types change the manager's state.
 */
package oz.scheduler.cp.message;

import java.io.IOException;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.ServerInfo;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.holiday.TaskHolidayGroupInfo;
import oz.scheduler.holiday.TaskHolidayInfo;
import oz.scheduler.holiday.TaskHolidayManager;
import oz.scheduler.main.PropertiesManager;

public class OZSCHDRequestTaskHoliday extends OZSCHDRequestAbstract implements IMessageConst {
	static private final Category	logger	= Category.getInstance("oz.OZSCHDRequestTaskHoliday");

	public OZSCHDRequestTaskHoliday() {
		super();
		setClassName("oz.scheduler.cp.message.OZSCHDRequestTaskHoliday");
	}

	private ServerInfo	serverInfo;

	public ServerInfo getServerInfo() {
		return this.serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}

	/**
	 * Chooses the payload layout in read and write and the manager call in fetchMessage.
	 */
	protected int	type;

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	protected TaskHolidayInfo	info	= null;

	public TaskHolidayInfo getTaskHolidayInfo() {
		return this.info;
	}

	public void setTaskHolidayInfo(TaskHolidayInfo info) {
		this.info = info;
	}

	protected TaskHolidayGroupInfo	ginfo	= null;

	public TaskHolidayGroupInfo getTaskHolidayGroupInfo() {
		return this.ginfo;
	}

	public void setTaskHolidayGroupInfo(TaskHolidayGroupInfo ginfo) {
		this.ginfo = ginfo;
	}

	protected String	infoName	= null;

	public String getInfoName() {
		return this.infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	protected String[]	infoNames	= null;

	public String[] getInfoNames() {
		return this.infoNames;
	}

	public void setInfoNames(String[] infoNames) {
		this.infoNames = infoNames;
	}

	protected String[]	refs	= null;

	public String[] getRefs() {
		return this.refs;
	}

	public void setRefs(String[] refs) {
		this.refs = refs;
	}

	/**
	 * Reading Message Instance via Network
	 */
	public void read(OZDataInputStream in) throws IOException {
		try {
			super.read(in);
			this.type = in.readInt();
			switch (type) {
				case 71:
					// The record is created and then filled from the stream by its own read
					// method, so TaskHolidayInfo defines this part of the payload.
					info = new TaskHolidayInfo("");
					info.read(in);
					setTaskHolidayInfo(info);
					break;
				case 72:
					setInfoName(in.readString());
					info = new TaskHolidayInfo("");
					info.read(in);
					setTaskHolidayInfo(info);
					break;
				case 73:
					// A name list is sent as an int count followed by that many strings, matching
					// write for type 73.
					int l = in.readInt();
					infoNames = new String[l];
					for (int i = 0; i < l; i++) {
						infoNames[i] = in.readString();
					}
					break;
				case 74:
					ginfo = new TaskHolidayGroupInfo("");
					ginfo.read(in);
					setTaskHolidayGroupInfo(ginfo);
					break;
				case 75:
					setInfoName(in.readString());
					ginfo = new TaskHolidayGroupInfo("");
					ginfo.read(in);
					setTaskHolidayGroupInfo(ginfo);
					break;
				case 76:
					setInfoName(in.readString());
					break;
				// Types 77 and 78 share one layout: a group name, then a counted list of
				// references.
				case 77: //fall
				case 78: //fall
					setInfoName(in.readString());
					int len = in.readInt();
					refs = new String[len];
					for (int i = 0; i < len; i++) {
						refs[i] = in.readString();
					}
					break;
				default:
					break;
			}
		} catch (IOException e) {
			logger.error("Error occured during reading Message via network", e);
			throw e;
		} catch (SchedulerException e) {
			logger.error("Error occured during reading Message because Invalid data", e);
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Sending Message Instance via Network
	 */
	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(this.type);
		// The fields for the chosen type must be set before writing; for example, type 71 needs
		// info and type 73 needs infoNames, or a NullPointerException results.
		switch (type) {
			case 71:
				info.write(out);
				break;
			case 72:
				out.writeString(infoName);
				info.write(out);
				break;
			case 73:
				out.writeInt(infoNames.length);
				for (int i = 0; i < infoNames.length; i++) {
					out.writeString(infoNames[i]);
				}
				break;
			case 74:
				ginfo.write(out);
				break;
			case 75:
				out.writeString(infoName);
				ginfo.write(out);
				break;
			case 76:
				out.writeString(infoName);
				break;
			case 77: //fall
			case 78: //fall
				out.writeString(infoName);
				out.writeInt(refs.length);
				for (int i = 0; i < refs.length; i++) {
					out.writeString(refs[i]);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Receive a request message from a client and fetch the data requested
	 * 
	 * @param out
	 *            Data output stream
	 * @throws SchedulerException
	 */
	public void fetchMessage(OZDataOutputStream out) throws SchedulerException {
		try {
			logger.debug("Reading Message is successfully completed");

			OZSCHDResponseTaskHoliday response = new OZSCHDResponseTaskHoliday();
			response.setVersion(getVersion());
			response.setType(getType());
			logger.debug("Function Type [" + OZSCHDRequestAbstract.getTypeName(getType()) + "]");

			// The check runs after the response is built but before any manager call, so while the
			// property is off no state changes and no response is written.
			if (PropertiesManager.isTaskHoliday() == false) {
				throw new SchedulerException(20101010, "TaskHoliday function property is false.");
			}

			TaskHolidayManager t = TaskHolidayManager.getInstance();

			switch (type) {
				case 61:
					// Types 61 and 62 pass the manager's current lists to the response; the other
					// types set nothing on it beyond version and type.
					response.setTaskHolidayInfoList(t.taskHolidayInfoList);
					break;
				case 62:
					response.setTaskHolidayGroupInfoList(t.taskHolidayGroupInfoList);
					break;
				case 71:
					t.addTaskHolidayInfo(info);
					break;
				case 72:
					t.updateTaskHolidayInfo(getInfoName(), info);
					break;
				case 73:
					t.removeTaskHolidayInfos(infoNames);
					break;
				case 74:
					t.addTaskHolidayGroupInfo(ginfo);
					break;
				case 75:
					t.updateTaskHolidayGroupInfo(getInfoName(), ginfo);
					break;
				case 76:
					t.removeTaskHolidayGroupInfo(infoName);
					break;
				case 77:
					t.addGroupRefs(infoName, refs);
					break;
				case 78:
					t.removeGroupRefs(infoName, refs);
					break;
				case 79:
					// Type 79 carries no payload and has the manager reload its data.
					t.reload();
					break;
				default:
					break;
			}

			response.write(out);
			out.flush(); /* We need this !!! */

		} catch (SchedulerException he) {
			logger.error("Exception occured during fetching", he);
			// Every SchedulerException, including the disabled-feature one with code 20101010, is
			// rethrown with code 20703000 and only its message kept; an IOException is rethrown
			// with only its message.
			throw new SchedulerException(20703000, he.getMessage());
		} catch (IOException e) {
			logger.error("Exception occured during fetching", e);
			throw new SchedulerException(e.getMessage());
		}
	}
}
