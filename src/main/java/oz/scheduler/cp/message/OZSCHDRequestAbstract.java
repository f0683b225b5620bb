package oz.scheduler.cp.message;

import java.io.IOException;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;

/**
 * A request to the scheduler, served by fetchMessage.
 */
public abstract class OZSCHDRequestAbstract extends OZSCHDMessageAbstract {

	/**
	 * Reads the body; the version and class name before it are read by the receiver, which
	 * picks this class by them, so the header itself adds nothing here.
	 */
	public void read(OZDataInputStream in) throws IOException {
	}

	/**
	 * Serves the request and writes its response to out.
	 */
	public abstract void fetchMessage(OZDataOutputStream out) throws SchedulerException, IOException;

	/**
	 * @return the name of a message type, for the log.
	 */
	public static String getTypeName(int type) {
		switch (type) {
			case 61: return "getTaskHolidayInfoList";
			case 62: return "getTaskHolidayGroupInfoList";
			case 71: return "addTaskHolidayInfo";
			case 72: return "updateTaskHolidayInfo";
			case 73: return "removeTaskHolidayInfos";
			case 74: return "addTaskHolidayGroupInfo";
			case 75: return "updateTaskHolidayGroupInfo";
			case 76: return "removeTaskHolidayGroupInfo";
			case 77: return "addGroupRefs";
			case 78: return "removeGroupRefs";
			case 79: return "reloadTaskHoliday";
			case 110: return "newFrame";
			case 111: return "checkStatus";
			case 112: return "getPage";
			case 113: return "requestExport";
			case 114: return "checkExport";
			case 115: return "getExport";
			case 116: return "requestPrint";
			case 117: return "checkPrint";
			case 118: return "getPrint";
			default: return "unknown(" + type + ")";
		}
	}
}
