package oz.scheduler.main;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Category;

import oz.scheduler.svgviewer.SvgViewerRepositoryClean;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.SortProperties;
import oz.util.StringUtil;

/**
 * Settings of the scheduler, read from its properties file by load.
 */
public class PropertiesManager {
	private static Category traceLog = Category.getInstance("scheduler_trace");

	private static String svgViewerRepositoryPath = "work/svgviewer";
	private static int svgViewerRepositoryCleanTime = 60;
	private static String viewerType = "Applet";
	private static String viewerDir = "";
	private static String aViewerDir = "";
	private static int viewerTimeout = 0;
	private static int memoryPercentage = 0;
	private static int removeParamFile = 0;
	private static boolean taskHoliday = false;
	private static String taskHolidayFile = "work/taskholiday.txt";
	private static int concurrentViewerCount = 4;
	private static int port = 9521;

	private static SvgViewerRepositoryClean repositoryClean = new SvgViewerRepositoryClean();
	private static long idleTime = System.currentTimeMillis();
	private static boolean idleTimeActive = false;

	/**
	 * Reads the settings of the file at path; a setting that is missing keeps its default.
	 */
	public static synchronized void load(String path) throws IOException {
		SortProperties prop = new SortProperties();
		FileInputStream in = new FileInputStream(path);
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		svgViewerRepositoryPath = prop.getProperty("SvgViewerRepositoryPath", svgViewerRepositoryPath);
		svgViewerRepositoryCleanTime = StringUtil.toInt(prop.getProperty("SvgViewerRepositoryCleanTime"),
				svgViewerRepositoryCleanTime);
		viewerType = prop.getProperty("ViewerType", viewerType);
		viewerDir = prop.getProperty("ViewerDir", viewerDir);
		aViewerDir = prop.getProperty("AViewerDir", aViewerDir);
		viewerTimeout = StringUtil.toInt(prop.getProperty("ViewerTimeout"), viewerTimeout);
		memoryPercentage = StringUtil.toInt(prop.getProperty("MemoryPercentage"), memoryPercentage);
		removeParamFile = StringUtil.toInt(prop.getProperty("RemoveParamFile"), removeParamFile);
		taskHoliday = StringUtil.toBoolean(prop.getProperty("TaskHoliday", String.valueOf(taskHoliday)));
		taskHolidayFile = prop.getProperty("TaskHolidayFile", taskHolidayFile);
		concurrentViewerCount = StringUtil.toInt(prop.getProperty("ConcurrentViewerCount"), concurrentViewerCount);
		port = StringUtil.toInt(prop.getProperty("Port"), port);
		MonitorSettings.mode = StringUtil.toInt(prop.getProperty("MonitorMode"), MonitorSettings.mode);
	}

	public static String getSVGViewerRepositoryPath() {
		return svgViewerRepositoryPath;
	}

	/** @return minutes a task folder is kept after its last change. */
	public static int getSVGViewerRepositoryCleanTime() {
		return svgViewerRepositoryCleanTime;
	}

	public static SvgViewerRepositoryClean getSVGViewerRepositoryClean() {
		return repositoryClean;
	}

	/** @return Applet, ActiveX, Sun1.3 or NONE. */
	public static String getViewerType() {
		return viewerType;
	}

	public static String getViewerDir() {
		return viewerDir;
	}

	public static String getAViewerDir() {
		return aViewerDir;
	}

	/** @return minutes a viewer process may run, 0 for no limit. */
	public static int getViewerTimeout() {
		return viewerTimeout;
	}

	/** @return the heap percentage above which a viewer run waits, 0 for none. */
	public static int getMemoryPercentage() {
		return memoryPercentage;
	}

	/** @return 0 removes the parameter file after a success, 1 always, above 1 never. */
	public static int isRemoveParamFile() {
		return removeParamFile;
	}

	public static boolean isTaskHoliday() {
		return taskHoliday;
	}

	public static String getTaskHolidayFile() {
		return taskHolidayFile;
	}

	public static int getConcurrentViewerCount() {
		return concurrentViewerCount;
	}

	public static int getPort() {
		return port;
	}

	/** Records the time of the latest activity. */
	public static void setIdleTime(long time) {
		idleTime = time;
	}

	/** @return true while the repository is being cleaned; new tasks wait for it. */
	public static boolean getIdleTimeActive() {
		return idleTimeActive;
	}

	public static void setIdleTimeActive(boolean active) {
		idleTimeActive = active;
	}

	/**
	 * Writes one trace line: task id, mark type, execute time and error message.
	 */
	public static void setTraceUDL(OZExecuteTarget target) {
		StringBuffer line = new StringBuffer();
		line.append(target.getTaskID()).append("\t").append(target.getMarkType());
		if (target instanceof OZEndTarget) {
			line.append("\t").append(((OZEndTarget) target).getExecuteTime()).append("ms\t")
					.append(((OZEndTarget) target).getErrorMsg());
		}
		traceLog.info(line.toString());
	}
}
