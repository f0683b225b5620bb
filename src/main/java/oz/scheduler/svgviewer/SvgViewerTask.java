/*
 * Runs one scheduler request against a document in the SVG viewer repository: build a new frame,
 * export, print, or render one page to SVG. Each request writes a UTF-8 parameter file of
 * "key=value^OZSEP^" entries into a work directory. executeViewer then either calls the report API
 * through reflection (viewer type Applet) or starts a viewer process, and parses its output for
 * printer and export blocks. Status, counts, warnings, errorMsg, timedOut and outputBuffer live in
 * instance fields that nothing resets, so later steps and the interface getters read what earlier
 * runs left. markType moves from "EXE" to "END" and is published through
 * PropertiesManager.setTraceUDL, while ProcessManager.counter bounds how many viewers run at once.
 */
package oz.scheduler.svgviewer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import oz.framework.cp.OZCPException;
import oz.scheduler.ExecutionCounter;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.MonitorSettings;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.run.ProcessManager;
import oz.scheduler.udl.OZEndTarget;
import oz.scheduler.udl.OZExecuteTarget;
import oz.util.SortProperties;
import oz.util.StreamCopier;
import oz.util.StringUtil;
import oz.util.SystemInfoReporter;
import oz.util.file.PathUtil;

/**
 * Run as a thread, the task dispatches on taskType; exportSvg can also be called directly and
 * returns its result instead of only logging it.
 */
public class SvgViewerTask extends Thread implements OZExecuteTarget, OZEndTarget {

	private static Category exportLog = Category.getInstance("SVGExcute");

	private String workDir;
	/**
	 * Every viewer output line is appended with no separator and the buffer is never cleared, so
	 * after a retry it holds both runs' output; it feeds error messages and the "oz app error"
	 * checks.
	 */
	private StringBuffer outputBuffer = new StringBuffer();
	/**
	 * Copied from the watch thread after each external viewer run; exportSvg resets it to false
	 * before its time-out retry.
	 */
	private boolean timedOut = false;
	private String taskId;
	private String outputName;
	private String exportPath;
	/**
	 * In run, 1 means new frame, 2 export and 5 print; any other value does nothing but still
	 * records the end of the task.
	 */
	private int taskType;
	private String paramData;
	private SortProperties exportProperties;
	private SortProperties paramProperties;

	/**
	 * Names of files the viewer writes into the work directory, which the export methods check
	 * after a run.
	 */
	static String errorFileName = "error.json";
	static String errorMarkName = "error.mark";
	static String frameEndMarkName = "frame_end.mark";
	private long executeTime = 0;
	private Vector exportedFiles = null;
	private String successString = "";
	private String errorMsg = "";
	private String viewerParamString = "";
	/**
	 * Set to "EXE" just before the viewer runs and to "END" once the task finishes, then handed to
	 * PropertiesManager.setTraceUDL.
	 */
	private String markType = "";
	/**
	 * Page and element counts are added to on every parsed result and never reset, so they total
	 * all runs made by this instance.
	 */
	private int pageCount = 0;
	private int elementCount = 0;
	/**
	 * Warnings from printer blocks, joined with ";" in the order they arrive.
	 */
	private String warningList = "";
	private String lastInfo = "";
	private String lastStatus = "";

	private static Category monitorLog = Category.getInstance("scheduler_monitor");

	public SvgViewerTask(){
	}

	/**
	 * Used for new-frame requests: fetch and parameter properties go into the parameter file, and
	 * exportPath is computed later by runNewFrame.
	 */
	public SvgViewerTask(SortProperties exportProperties,SortProperties paramProperties,String taskId, int taskType){
		this.exportProperties = exportProperties;
		this.paramProperties = paramProperties;
		this.taskId = taskId;
		this.taskType = taskType;
	}

	/**
	 * exportPath must have at least two elements: [0] is the work directory, which must end with a
	 * separator because "param.oz" is appended directly to it, and [1] is the output name.
	 */
	public SvgViewerTask(String taskId, String[] exportPath, String paramData, int taskType){
		this.taskId = taskId;
		this.taskType = taskType;
		this.exportPath = exportPath[0];
		this.outputName = exportPath[1];
		this.paramData = paramData;
	}

	/**
	 * The finally block runs even when the dispatched method fails; it overwrites executeTime with
	 * the duration of the whole run and records idle time for the scheduler.
	 */
	public void run(){

		long start = System.currentTimeMillis();

		try {
			switch (taskType) {

			//Request New frame
			case 1:
				exportLog.debug("SVGExcute Start NewFrame...");
				exportFrame(taskId);
				break;

			//Request Export
			case 2:
				exportLog.debug("SVGExcute Request export ...");
				exportDocument(taskId, new String[]{exportPath,outputName}, paramData);
				break;

			//Request Print
			case 5:
				exportLog.debug("SVGExcute Request print ...");
				printDocument(taskId, new String[]{exportPath,outputName}, paramData);
				break;

			default:
				break;
			}

		} finally {
			// Monitor modes 4 to 7 log an END line here, and modes 2, 3, 6 and 7 log an EXE line
			// in executeViewer, so modes 6 and 7 get both.
			if (MonitorSettings.mode == 4 || MonitorSettings.mode == 5
					|| MonitorSettings.mode == 6 || MonitorSettings.mode == 7) {
				monitorLog.info(formatMonitorLine(workDir,"END", ProcessManager.counter
						.runningCount, OZScheduler.queue.getWaitCount()));
			}
			markType = "END";
			executeTime = System.currentTimeMillis() - start;
			PropertiesManager.setTraceUDL(this);
			PropertiesManager.setIdleTime(System.currentTimeMillis());
		}
	}

	/**
	 * A null directory is ignored; a string shorter than two characters makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	private void ensureDirectory(String exportDir) throws IOException
    {
        if (exportDir == null) {
			return;
		}

		File dir = null;
		
		// Only the part after a leading double backslash is normalized, and the prefix is put back
		// afterwards, so a UNC share prefix reaches File unchanged.
		if(exportDir.substring(0,2).equalsIgnoreCase("\\\\")){
			dir = new File("\\\\" + PathUtil.normalize(exportDir.substring(2)));	
		}else{
			dir = new File(PathUtil.normalize(exportDir));
		}

        if (!dir.exists()) {
            // Up to ten attempts, stopping once mkdirs succeeds or the directory exists; a failed
            // mkdirs still counts as success if the directory appeared meanwhile.
            for (int i = 0; i < 10; i++) {
                if (!dir.mkdirs() && !dir.exists()) {}
                else {
					break;
				}
            }
        }

        // One last attempt after the retries; only then is the failure raised as an IOException
        // naming the requested path.
        if (!dir.exists()) {
            if (!dir.mkdirs() && !dir.exists()) {
				throw new IOException(exportDir + ": Can't make directory");
			}
        }
    }

	/**
	 * Get the command common parameter.
	 *
	 * @return common parameter.
	 */
	private String commonParams() {
		// Every request starts with this fixed set of settings for silent export with no dialogs;
		// each entry ends with the ^OZSEP^ separator that is also passed to the viewer as its
		// token.
		StringBuffer param = new StringBuffer();

		param.append("viewer.mode=export" + "^OZSEP^");
		param.append("applet.mode=export" + "^OZSEP^");
		param.append("viewer.useprogressbar=false" + "^OZSEP^");
		param.append("applet.useprogressbar=false" + "^OZSEP^");
		param.append("applet.showerrormessage=false" + "^OZSEP^");
		param.append("viewer.showerrormessage=false" + "^OZSEP^");
		param.append("applet.allowmultiframe=true" + "^OZSEP^");
		param.append("viewer.allowmultiframe=true" + "^OZSEP^");
		param.append("export.mode=silent" + "^OZSEP^");
		param.append("export.confirmsave=false" + "^OZSEP^");
		param.append("information.debug=debug" + "^OZSEP^");
		param.append("viewer.errorcommand=true" + "^OZSEP^");
		param.append("repository_agent.try_license_count_check=true" + "^OZSEP^");
		
		return param.toString();
	}

	private void runNewFrame(String fileName) throws IOException, OZCPException,Exception
	{
		// Type 1 adds no subfolder, so the work directory is the document's own folder in the
		// repository; exportPath is stored because exportFrame looks for the mark files there
		// afterwards.
		exportPath = buildWorkPath(1, fileName);
		ensureDirectory(exportPath);

		StringBuffer tmpvar = new StringBuffer();

		// normalizeFetchProperties changes exportProperties in place, so the corrected client DM
		// types stay in the caller's properties.
		SortProperties fetch = exportProperties;
		fetch = normalizeFetchProperties(fetch);

		Enumeration enu = fetch.propertyNames().elements();
		String tmpfetch = "";
		String key = null;
		// Each fetch property becomes "key=value^OZSEP^"; tmpfetch stays empty, so no prefix is
		// put before a key.
		while(enu.hasMoreElements()){
			key = (String)enu.nextElement();
			if(!tmpfetch.equals(""))tmpvar.append(tmpfetch + ".");
			tmpvar.append(key + "=" + fetch.getProperty(key, "") + "^OZSEP^");
		}

		// paramProperties must not be null; its entries follow the fetch entries, so the viewer
		// reads them later in the file.
		Enumeration enu2 = paramProperties.propertyNames().elements();
		while(enu2.hasMoreElements()){
			key = (String)enu2.nextElement();
			if(!tmpfetch.equals(""))tmpvar.append(tmpfetch + ".");
			if(key.endsWith("export.format"))
				tmpvar.append(key + "=" + paramProperties.getProperty(key, "") + "^OZSEP^");
			else
				tmpvar.append(key + "=" + paramProperties.getProperty(key, "") + "^OZSEP^");
		}

		tmpvar.append(commonParams());
		tmpvar.append("html5svgviewer.command=newframe" + "^OZSEP^");

		// getRootPath checks the document name again, so a name that resolves outside the
		// repository fails here with IllegalArgumentException.
		tmpvar.append("html5svgviewer.rootpath=" + getRootPath(fileName)+ "^OZSEP^");

		// paramファイルを生成する

		String paramFilePath = exportPath + File.separator + "param.oz";

		OutputStreamWriter writer = null;

		try {
			// Character 65279 is U+FEFF, so the file starts with the UTF-8 byte order mark EF BB
			// BF before the parameter text.
			writer = new OutputStreamWriter(new FileOutputStream(paramFilePath), "UTF-8");
			writer.write(65279);
			writer.write(tmpvar.toString());
			writer.flush();
		} catch (Exception e) {
			exportLog.error(e.getMessage());
			// Any failure opening or writing the file is logged and rethrown as OZCPException, so
			// the viewer is never started with a partial file.
			throw new OZCPException("Param file write error : " + e.getMessage());
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}

		// Kept only after the file is written, for getViewerParamString.
		viewerParamString = tmpvar.toString();

		//Report Run!!
		runExecutable(fileName, paramFilePath);
	}

	/**
	 * Works in the exportPath set by the constructor; the JSON may carry "docindex", which
	 * defaults to "0", and "param", which holds extra viewer settings.
	 */
	private void runRequestExport(String fileName , String param)throws IOException, OZCPException,Exception{

		ensureDirectory(exportPath);

		Map exportMap = SvgViewerJsonLoader.parseJson(param);
		StringBuffer tmpvar = new StringBuffer();

		tmpvar.append(commonParams());
		tmpvar.append("html5svgviewer.command=requestexport" + "^OZSEP^");
		tmpvar.append("html5svgviewer.rootpath="
				+ getRootPath(fileName) + "^OZSEP^");
		tmpvar.append("html5svgviewer.exportpath=" + exportPath
				+ "^OZSEP^");
		tmpvar.append("html5svgviewer.docindex="
				+ (exportMap.get("docindex") == null ? "0" : exportMap
						.get("docindex").toString()) + "^OZSEP^");
		// "param" must be a JSON array of strings; any other type fails the cast and becomes an
		// export error.
		ArrayList arrList = (JSONArray) exportMap.get("param");
		// The array is read as alternating key and value strings and must have an even length.
		if(arrList != null && arrList.size() >= 2){
			// For example ["export.format","pdf","pdf.filename","a.pdf"] adds
			// "export.format=pdf^OZSEP^pdf.filename=a.pdf^OZSEP^".
			for(int i=0;i<arrList.size();i+=2){
				tmpvar.append((String) arrList.get(i));
				tmpvar.append("=");
				tmpvar.append((String) arrList.get(i+1));
				tmpvar.append("^OZSEP^");
			}
		}

		// paramファイルを生成する
		String paramFilePath = exportPath + "param.oz";
		OutputStreamWriter writer = null;

		try {
			writer = new OutputStreamWriter(new FileOutputStream(paramFilePath),
					"UTF-8");
			writer.write(65279);
			writer.write(tmpvar.toString());
			writer.flush();
		} catch (Exception e) {
			exportLog.error(e.getMessage());
			throw new OZCPException("Param file write error : "
					+ e.getMessage());
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}

		// The work file passed next is only normalized into workDir for monitor lines and the
		// trace; the viewer itself gets only the parameter file path.
		viewerParamString = tmpvar.toString();

//		 Report Run!!
		runExecutable(fileName + "/exports/" + outputName, paramFilePath);
	}

	/**
	 * Same steps as runRequestExport, except the command is requestprint and the work file name
	 * points under svgs.
	 */
	private void runRequestPrint(String fileName , String param)throws IOException, OZCPException,Exception{

		ensureDirectory(exportPath);

		Map printMap = SvgViewerJsonLoader.parseJson(param);
		StringBuffer tmpvar = new StringBuffer();

		tmpvar.append(commonParams());
		tmpvar.append("html5svgviewer.command=requestprint" + "^OZSEP^");
		tmpvar.append("html5svgviewer.rootpath="
				+ getRootPath(fileName) + "^OZSEP^");
		tmpvar.append("html5svgviewer.exportpath=" + exportPath
				+ "^OZSEP^");
		tmpvar.append("html5svgviewer.docindex="
				+ (printMap.get("docindex") == null ? "0" : printMap
						.get("docindex").toString()) + "^OZSEP^");
		ArrayList arrList = (JSONArray) printMap.get("param");
		if(arrList != null && arrList.size() >= 2){
			for(int i=0;i<arrList.size();i+=2){
				tmpvar.append((String) arrList.get(i));
				tmpvar.append("=");
				tmpvar.append((String) arrList.get(i+1));
				tmpvar.append("^OZSEP^");
			}
		}

		// paramファイルを生成する
		String paramFilePath = exportPath + "param.oz";
		OutputStreamWriter writer = null;

		try {
			writer = new OutputStreamWriter(new FileOutputStream(paramFilePath),
					"UTF-8");
			writer.write(65279);
			writer.write(tmpvar.toString());
			writer.flush();
		} catch (Exception e) {
			exportLog.error(e.getMessage());
			throw new OZCPException("Param file write error : "
					+ e.getMessage());
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}

		viewerParamString = tmpvar.toString();

//		 Report Run!!
		runExecutable(fileName + "/svgs/" + outputName, paramFilePath);
	}

	/**
	 * For example, with repository "/data/repo" and name "doc1" on a Unix host the result is
	 * "/data/repo/doc1/".
	 */
	public String getRootPath(String fileName) {
		checkRepositoryName(fileName);
		StringBuffer tmpvar = new StringBuffer();
		tmpvar.append(PropertiesManager.getSVGViewerRepositoryPath());
		tmpvar.append(File.separator);
		tmpvar.append(fileName);
		tmpvar.append(File.separator);
		return tmpvar.toString();
	}


	/**
	 * Types 3 and 4 also replace outputName with a new id from SvgViewerFileUtil and add an
	 * exports or svgs subfolder; any other type returns the document folder.
	 */
	public String buildWorkPath(int type, String fileName) {
		checkRepositoryName(fileName);
		StringBuffer path = new StringBuffer();
		path.append(PropertiesManager.getSVGViewerRepositoryPath());
		path.append(File.separator);
		path.append(fileName);
		path.append(File.separator);

		if(type == 4){
			outputName = SvgViewerFileUtil.generateUniqueId();
			path.append("svgs");
			path.append(File.separator);
			path.append(outputName);
			path.append(File.separator);
		}else if(type == 3){
			outputName = SvgViewerFileUtil.generateUniqueId();
			path.append("exports");
			path.append(File.separator);
			path.append(outputName);
			path.append(File.separator);
		}
		return path.toString();
	}

	/**
	 * Both paths are made canonical, so a name such as "../other" that leads out of the repository
	 * is rejected, and so is a name that resolves to the repository itself, such as ".". A null
	 * name is checked as the text "null", and a failure to make a path canonical is also reported
	 * as IllegalArgumentException.
	 */
	private static void checkRepositoryName(String fileName) {
		File base = new File(PropertiesManager.getSVGViewerRepositoryPath()).getAbsoluteFile();
		try {
			String basePath = base.getCanonicalPath();
			String target = new File(base, String.valueOf(fileName)).getCanonicalPath();
			// The trailing separator stops a sibling folder from passing: with base "/repo", the
			// target "/repo2/x" does not start with "/repo/".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!target.startsWith(prefix) || target.length() <= prefix.length()) {
				throw new IllegalArgumentException("Invalid document name : " + fileName);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid document name : " + fileName);
		}
	}

	/**
	 * <<getPage>>
	 * @param fileName
	 * @param exportPath
	 * @param param
	 * @throws IOException
	 * @throws OZCPException
	 * @throws Exception
	 */
	private void runGetPage(String fileName, String[] exportPath,
			String param) throws IOException, OZCPException, Exception {
		// Sets the fields used later for the parameter file.
		this.exportPath = exportPath[0];
		// The output name also forms the work file name passed to runExecutable below.
		this.outputName = exportPath[1];
		ensureDirectory(this.exportPath);

		// "docindex" and "pagenum" both default to "0" when absent.
		HashMap pageMap = SvgViewerJsonLoader.parseJson(param);
		StringBuffer tmpvar = new StringBuffer();

		tmpvar.append(commonParams());


		// Forces SVG output to tmp.svg inside the work directory, the one file exportSvg checks
		// and reads after the run.
		tmpvar.append("export.format=svg" + "^OZSEP^");
		tmpvar.append("svg.filename=tmp.svg" + "^OZSEP^");

		tmpvar.append("html5svgviewer.command=getpage" + "^OZSEP^");
		tmpvar.append("html5svgviewer.rootpath="
				+ getRootPath(fileName) + "^OZSEP^");
		tmpvar.append("html5svgviewer.exportpath=" + this.exportPath
				+ "^OZSEP^");
		tmpvar.append("html5svgviewer.docindex="
				+ (pageMap.get("docindex") == null ? "0" : pageMap
						.get("docindex").toString()) + "^OZSEP^");
		tmpvar.append("html5svgviewer.pageindex="
				+ (pageMap.get("pagenum") == null ? "0" : pageMap
						.get("pagenum").toString()) + "^OZSEP^");

		// paramファイルを生成する
		String paramFilePath = this.exportPath + "param.oz";
		OutputStreamWriter writer = null;

		try {
			writer = new OutputStreamWriter(new FileOutputStream(paramFilePath),
					"UTF-8");
			writer.write(65279);
			writer.write(tmpvar.toString());
			writer.flush();
		} catch (Exception e) {
			exportLog.error(e.getMessage());
			throw new OZCPException("Param file write error : "
					+ e.getMessage());
		} finally {
			try {
				writer.close();
			} catch (Exception e) {
			}
		}

		viewerParamString = tmpvar.toString();

		// Report Run!!

		runExecutable(fileName + "/svgs/" + exportPath[1], paramFilePath);

	}

	/**
	 * Writes the text as UTF-8 and replaces any existing file; every failure, including a null
	 * value, is ignored.
	 */
	public void writeFile(String filePath, String value) {
		BufferedOutputStream oStream = null;

		try {
			oStream = new BufferedOutputStream(new FileOutputStream(filePath));
			oStream.write(value.getBytes("UTF-8"));
		} catch (Exception ex) {

		} finally {
			if (oStream != null) {
				try {
					oStream.flush();
					oStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Export process by opz SVG document.
	 *
	 * @param fileName
	 */
	public void exportFrame(String fileName) {
		// Any failure is logged and stored in errorMsg rather than thrown, so a caller sees the
		// result only through the getters.
		long start = System.currentTimeMillis();
		boolean isSuccess = false;

		try {

			// Throws SchedulerException when the viewer type is NONE; the outer catch logs it.
			checkViewerType();

			try {

				runNewFrame(fileName);

				// Both files are looked up in the exportPath that runNewFrame has just set.
				File file = new File(exportPath, errorMarkName);
				File mark = new File(exportPath, frameEndMarkName);

				// After a time-out an error mark is written instead of reading error.json; success
				// still depends on the frame end mark.
				if (timedOut)
					writeFile(exportPath + errorMarkName, "Viewer time out process in scheduler.");
				else if (file.exists()) {
					// readFileText returns an empty string when error.json is absent or
					// unreadable, so the message may end with nothing after the colon.
					String content = readFileText(exportPath + errorFileName);

					errorMsg = "[ opz ] is not exported properly :" + content;
					throw new OZCPException(errorMsg);
				}

//				Frame End flag
		        if (!mark.exists()) {
		          errorMsg = "frame_end.mark not found.";
		          throw new OZCPException(errorMsg);
		        }

		        // Reached only when no error mark is present and the viewer wrote frame_end.mark.
		        isSuccess = true;
		        exportLog.info("Making opz Export files was successful.");

			} catch (Exception e) {
				// Every failure, including the OZCPException thrown above, is wrapped so the outer
				// catch can log the original exception.
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} finally {
				//Param file delete
				removeParamFile(isSuccess, exportPath + "param.oz");
			}


		} catch (Throwable e) {
			// Errors stop here; whatever failed is only logged and left in errorMsg.
			if (e instanceof SchedulerException)
				exportLog.error(e.getMessage(), ((SchedulerException) e).getOriginEx());
			else
				exportLog.error(e.getMessage(), e);
		} finally {
			markType = "END";
			executeTime = System.currentTimeMillis() - start;
			PropertiesManager.setTraceUDL(this);
		}

	}

	/**
	 * The parameter array hides the field of the same name; run passes the same pair it set the
	 * fields from, so exportPath[0] and this.exportPath refer to the same directory.
	 */
	public void exportDocument(String fileName, String[] exportPath, String param) {
		long start = System.currentTimeMillis();
		boolean isSuccess = false;

		try {
			checkViewerType();

			try {
				runRequestExport(fileName,param);

				if (timedOut) {
					writeFile(this.exportPath + errorMarkName, "Viewer time out process in scheduler.");
				} else {
					// Success means the directory holds at least one file that
					// UnknownExtensionFilter accepts; listFiles returns null when the path is not
					// a readable directory, which also counts as failure.
					File dir = new File(exportPath[0]);
					File[] svgFiles = dir.listFiles(new UnknownExtensionFilter());

					if (svgFiles == null || svgFiles.length == 0) {
						String output = outputBuffer.toString();

						errorMsg = "[ ] is not exported properly :" + output;
						throw new OZCPException(errorMsg);
					}
				}
				isSuccess = true;
				exportLog.info("Making opz Export files was successful.");
			} catch (Exception e) {
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} finally {
				// Param file delete
				removeParamFile(isSuccess, this.exportPath + "param.oz");
			}

		} catch (Throwable t) {
			if (t instanceof SchedulerException)
				exportLog.error(t.getMessage(), ((SchedulerException) t).getOriginEx());
			else
				exportLog.error(t.getMessage(), t);
		} finally {
			markType = "END";
			executeTime = System.currentTimeMillis() - start;
			PropertiesManager.setTraceUDL(this);
		}
	}

	/**
	 * The text is compared without regard to case, so "none" also stops the request before any
	 * file is written.
	 */
	private void checkViewerType() throws SchedulerException{
		//Viewer type setting check
		if(PropertiesManager.getViewerType().equalsIgnoreCase("NONE")){
			errorMsg = "It's not supported when ViewType is NONE.";
			throw new SchedulerException(errorMsg);
		}
	}


	/**
	 * Print process by opz SVG document.
	 *
	 * @param fileName
	 */
	public void printDocument(String fileName, String[] exportPath, String param) {
		long start = System.currentTimeMillis();
		boolean isSuccess = false;
		try {
			checkViewerType();

			try {
				runRequestPrint(fileName,param);

				if (timedOut) {
					writeFile(this.exportPath + errorMarkName, "Viewer time out process in scheduler.");
				} else {
					File dir = new File(exportPath[0]);
					File[] svgFiles = dir.listFiles(new UnknownExtensionFilter());

					if (svgFiles == null || svgFiles.length == 0) {

						String output = outputBuffer.toString();
						errorMsg = "[ ] is not exported properly :" + output;
						throw new OZCPException(errorMsg);
					}
				}

				isSuccess = true;
				exportLog.info("Making opz Export files was successful.");

			} catch (Exception e) {
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} finally {
				//Param file delete
				removeParamFile(isSuccess, this.exportPath + "param.oz");
			}

		} catch (Throwable t) {
			if (t instanceof SchedulerException)
				exportLog.error(t.getMessage(), ((SchedulerException) t).getOriginEx());
			else
				exportLog.error(t.getMessage(), t);
		} finally {
			markType = "END";
			executeTime = System.currentTimeMillis() - start;
			PropertiesManager.setTraceUDL(this);
		}
	}

	/**
	 * Reads the whole file as UTF-8; on any IOException the result is the empty string, because
	 * content is only assigned after the last read.
	 */
	private String readFileText(String fileName) {
		BufferedInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		String content = "";
		try {
			inputStream = new BufferedInputStream(new FileInputStream(fileName));
			outputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[2048];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, len);

			content = new String(outputStream.toByteArray(), "UTF-8");
		} catch (IOException ex) {
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e2) {
				;
			}
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e3) {
				;
			}
		}
		return content;
	}

	/**
	 * Export process by opz SVG document.
	 *
	 * @param fileName
	 * @return String[2]:Export succeed or unsuccessful.[0]true:normal end false:abnormal end
	 */
	public String[] exportSvg(String fileName, String[] exportPath, String param)throws SchedulerException {
		// returnStr[0] is "true" or "false", and returnStr[1] is the SVG text or a JSON error
		// object with "errcode" and "errmsg".
		long start = System.currentTimeMillis();
		boolean isSuccess = false;
		StringBuffer exportString = new StringBuffer();
		String[] returnStr = new String[2];

		try {
			checkViewerType();
			try {

				// After the first run there are three cases. If it timed out, a partial tmp.svg is
				// deleted. If tmp.svg is missing and the output has no "oz app error", the page is
				// requested once more. If tmp.svg exists but the output reports "oz app error",
				// the request fails.
				runGetPage(fileName, exportPath, param);

				isSuccess = false;
				File svgFile = new File(exportPath[0], "tmp.svg");

				if (timedOut) {
					if (svgFile.exists()) {
						svgFile.delete();
					}
				} else if (!svgFile.exists())   {
					String output = outputBuffer.toString();
					if (output.indexOf("oz app error") >= 0) {
						errorMsg = "[ tmp.svg ] is not exported properly :"	+ output;
						throw new OZCPException(errorMsg);
					}

					exportLog.debug("Retry direct export.");
					// 再Export
					runGetPage(fileName, exportPath, param);
					isSuccess = true;
				} else {
					String output = outputBuffer.toString();
					if (output.indexOf("oz app error") >= 0) {
						errorMsg = "Making Export files was successful. but the error occurred : " + output;
						throw new SchedulerException(errorMsg);
					}
				}

				// Catches a time-out from the first run: the flag is cleared and the page is
				// requested once more. For example, first run times out, tmp.svg is deleted, this
				// retry runs, and the check below requires tmp.svg.
				if (timedOut) {
					exportLog.debug("Viewer direct export time out. Retry export");
					timedOut = false;
					// Retry once after a viewer time out.
					runGetPage(fileName, exportPath, param);
					isSuccess = true;
				}

				// Only a retried run reaches this check; the time-out suffix is added when the
				// last run timed out and printed nothing.
				if (isSuccess && !(new File(exportPath[0], "tmp.svg")).exists()) {
					errorMsg = "[tmp.svg] is not exported properly";
					String output = outputBuffer.toString();
					if (timedOut && StringUtil.isEmpty(output))
						errorMsg += " : Viewer direct export time out.";
					throw new OZCPException(errorMsg);
				}

				isSuccess = true;
				exportLog.info("Making Export files was successful.");
			} catch (OZCPException e) {
				errorMsg = "Fail to create export files. :\n" + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} catch (IOException e) {
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			} catch (Exception e) {
				errorMsg = "Fail to create export file." + e.getMessage();
				throw new SchedulerException(errorMsg, e);
			}

			// A read failure here is ignored, which leaves an empty SVG string while the result is
			// still "true".
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			File svgFile = new File(exportPath[0], "tmp.svg");
			if (svgFile.exists())
			{
				FileInputStream fileInput = null;
				try {
					fileInput = new FileInputStream(svgFile);
					StreamCopier.copy(fileInput, output);
					exportString.append(new String(output.toByteArray(), "UTF-8"));
				} catch (Exception e2) {

				} finally {
					if (fileInput != null)
						try {
							fileInput.close();
						} catch (Exception e) {
						}
				}
			}
			returnStr[0] = "true";


		} catch (SchedulerException se) {
			errorMsg = "Fail to create export file." + se.getMessage();
			exportLog.error(errorMsg, se);
			JSONObject obj = new JSONObject();
			obj.put("errcode", new Integer(20705003));
			obj.put("errmsg", errorMsg);
			returnStr[0] = "false";
			exportString.setLength(0);
			exportString.append(obj.toString());

			return returnStr;
		} finally {
			// EXPORT用のディレクトリ削除
			deleteRecursively(new File(exportPath[0]));

			if (MonitorSettings.mode == 4 || MonitorSettings.mode == 5
					|| MonitorSettings.mode == 6 || MonitorSettings.mode == 7) {
				monitorLog.info(formatMonitorLine(workDir,"END", getConcurrentCount(),getWaitQueueCount()));
			}

			markType = "END";
			executeTime = System.currentTimeMillis() - start;
			PropertiesManager.setTraceUDL(this);
			returnStr[1] = exportString.toString();
		}
		return returnStr;
	}
	/**
	 * Runs the report API in this process with the given parameter file.
	 *
	 * @param reportfile Path of the parameter file.
	 * @return true if the printer result reported "0", false otherwise or if the API call failed.
	 */
	private boolean runReportApi(String reportfile) {
		boolean status = false;

		String reportResult = "";
		try {

			// The report API is loaded by reflection and called as runToScheduler(parameter file,
			// separator, logger, key), which returns the viewer's output text.
			Object api = Class.forName("oz.api.OZReportAPI").newInstance();
			Method runMethod = api.getClass().getMethod("runToScheduler",
					new Class[] { String.class, String.class, Object.class, String.class });

			// The key is the hash of the current time joined with the thread name, with ':'
			// replaced by '_'; for example "1700000000000_pool-1" gives that string's hashCode as
			// text.
			String currentthread = java.lang.Thread.currentThread().getName().replace(':', '_');
			String datetime = "" + System.currentTimeMillis() + "_" + currentthread;

			reportResult = (String) runMethod.invoke(api, new Object[] {
					reportfile, "^OZSEP^", exportLog, datetime.hashCode() + "" });
		} catch (Throwable t) {
			Throwable targetex;
			if (t instanceof InvocationTargetException) {
				targetex = ((InvocationTargetException) t).getTargetException();
				if (targetex != null) {
					t = targetex;
				}
			}

			exportLog.error("Applet Viewer ClassLoader Exception ="
					+ t.getLocalizedMessage(), t);
			return false;
		} finally {
			Runtime.getRuntime().gc();
		}

		String token = null;

		boolean isPrinter = false;
		int printerStep = 0;
		boolean isExport = false;
		int exportStep = 0;
		// Output lines are read as blocks. A line containing "oz printer" opens a printer block at
		// step 0. Step 2 gives the result code, and only "0" means success; step 4 is lastStatus,
		// step 5 the element count, step 6 the page count, step 7 a warning and step 9 lastInfo.
		// For example "<oz printer>", "a", "0" sets status to true.
		StringTokenizer stok = new StringTokenizer(reportResult, "\n");
		while (stok.hasMoreTokens()) {
			token = stok.nextToken();

			// Keep the viewer output for error messages.
			outputBuffer.append(token);

			//Printer process
			if (isPrinter == false && token.indexOf("oz printer") >= 0) {
				isPrinter = true;
				printerStep = 0;
			}
			// "/oz printer" also contains "oz printer", so a closing line seen outside a block
			// opens a block and closes it again on that same line without reading a field.
			if (isPrinter == true && token.indexOf("/oz printer") >= 0)
				isPrinter = false;
			if (isPrinter == true) {

				switch (printerStep) {
				//true or false
				case 2:
					if ("0".equals(token))	status = true;
					else					status = false;
					break;
				case 4:
					lastStatus = token;
					break;
				case 5:
					elementCount += StringUtil.toInt(token, 0);
					break;
				case 6:
					pageCount	 += StringUtil.toInt(token, 0);
					break;
				case 7:
					if(warningList != null && warningList.length() > 0){
						warningList = warningList + ";" +  token;
					}else{
						warningList = token;
					}
					break;
				case 9:
					lastInfo = token;
					break;
				default:
					break;
				}

			}

			// The step advances after every line, inside or outside a block, so the first line
			// after the opening one is step 1.
			printerStep++;

			//Exporter process
			if (isExport == false && token.indexOf("oz export") >= 0) {
				isExport = true;
				exportStep = 0;
			}

			if (isExport == true && token.indexOf("/oz export") >= 0)
				isExport = false;
			if (isExport == true) {
				switch (exportStep) {
				case 4:
					pageCount += StringUtil.parseInt(token);
					break;
				default:
					break;
				}
			}

			exportStep++;
		}

		// False unless a printer block's step-2 line was exactly "0".
		return status;
	}

	/**
	 * Starting the report source file by opz.
	 *
	 * @param workfile Path of start file. The building of the JAVA command and FUNCTION 'runReportApi' are directed.
	 */
	private boolean runExecutable(String workfile, String paramFile) {
		// Always asks for the "default" viewer, so with an ActiveX setup the command uses
		// ozcViewer.exe, the name splitViewerCommand expects.
		return executeViewer(workfile, paramFile, "default");
	}

	/**
	 * Runs in process under the Applet viewer type, and otherwise starts an external viewer
	 * process whose standard output is parsed with the same block rules as runReportApi.
	 */
	private boolean executeViewer(String reportfile, String paramFile, String viewertype) {
		Process viewerProc = null;
		BufferedReader reader = null;
		boolean status = false;
		ExecutionCounter counter = ProcessManager.counter;

		if (PropertiesManager.getViewerType().equalsIgnoreCase("Applet")) {

			try {

				// Concurrent control
				if (PropertiesManager.getMemoryPercentage() > 0) {
					counter.acquireByMemory(exportLog, PropertiesManager.getMemoryPercentage());
				} else {
					counter.acquire();
				}

				reportfile = PathUtil.normalize(reportfile);
				// reportfile is used only for monitoring: it becomes workDir for the monitor lines
				// and the trace.
				this.workDir = reportfile;

				if (MonitorSettings.mode == 2 || MonitorSettings.mode == 3
						|| MonitorSettings.mode == 6 || MonitorSettings.mode == 7) {
					monitorLog.info(formatMonitorLine(this.workDir,"EXE", counter.runningCount,	OZScheduler.queue.getWaitCount()));
				}

				// The trace is updated with "EXE" before the API call, so the running state is
				// visible while the call blocks.
				markType = "EXE";
				PropertiesManager.setTraceUDL(this);
				status = runReportApi(paramFile);

			} finally {
				counter.release();
				PropertiesManager.setIdleTime(System.currentTimeMillis());
				Runtime.getRuntime().gc();
			}

			return status;
		}//end if applet

		/** Drains the viewer process's error stream and, when a time out is set, watches for it. */
		class WatchThread extends Thread {

			private Process process;

			/**
			 * Volatile because the watcher thread writes timedOut and reads finished, while
			 * executeViewer's finally block reads timedOut and writes finished.
			 */
			public volatile boolean timedOut = false;
			public volatile boolean finished = false;

			WatchThread(Process process) {
				this.process = process;
			}

			public void run() {
				long start = System.currentTimeMillis();
				InputStream is = null;
				try {
					// The setting is in minutes; for example 5 gives a limit of 300000 ms.
					int limit = PropertiesManager.getViewerTimeout();

					if (limit > 0) {
						limit = limit * 60 * 1000;
						boolean isDebug = false;
						is = process.getErrorStream();

						while (!finished) {
							if (!isDebug) {
								exportLog.debug("Time out check start...");
								isDebug = true;
							}

							// On expiry the process is destroyed and the time-out flagged only if
							// ProcessManager.unregister returns true; either way the watch loop
							// ends.
							if ((System.currentTimeMillis() - start) > limit) {
								exportLog.debug("Time out process." + process.toString());
								if (ProcessManager.unregister(process)) {
									exportLog.debug("process is remove.");
									timedOut = true;
									process.destroy();
									process = null;
								} else
									exportLog.debug("process is not remove.");
								break;
							}

							// Empties the error stream on each check, so the viewer never waits on a full pipe.
							is.skip(is.available());
							// タイムアウトまで待つ
							Thread.sleep(200);
						}

						exportLog.debug("Time out check finish...");

					} else {
						// With no limit the error stream is read until end of stream, which keeps
						// the viewer from blocking on it and ends the thread with the process.
						exportLog.debug("Time out check is false.");
						is = process.getErrorStream();
						for (; ((is.read()) != -1););
						timedOut = false;

					}
				} catch (Exception ex) {
					exportLog.error("Error:" + ex.getMessage());
				} finally {
					try {
					if (is != null) is.close();
					} catch (Exception ex2) {;}
				}
			}

		}

		WatchThread watchThread = null;
		// For example: viewer/ozcViewer.exe /file "p/param.oz" /token "^OZSEP^". For an unknown
		// viewer type the command prefix is empty, leaving only the quoted parameter file.
		String command = buildViewerCommand(viewertype) + "\"" + paramFile + "\""
						+ " /token " + "\"" + "^OZSEP^" + "\"";

		try {
			try {
				// Concurrent control
				counter.acquire();

				reportfile = PathUtil.normalize(reportfile);
				this.workDir = reportfile;

				if (MonitorSettings.mode == 2 || MonitorSettings.mode == 3
						|| MonitorSettings.mode == 6 || MonitorSettings.mode == 7) {
					monitorLog.info(formatMonitorLine(this.workDir,"EXE", counter.runningCount,OZScheduler.queue.getWaitCount()));
				}

				markType = "EXE";
				PropertiesManager.setTraceUDL(this);
				// On Java versions above 1.5 the command is passed as a split argument array;
				// older versions pass the single string.
				if (SystemInfoReporter.getJavaVersion() > 1.5) {
					viewerProc = Runtime.getRuntime().exec(splitViewerCommand(command, paramFile));
				}else{
					viewerProc = Runtime.getRuntime().exec(command);
				}
				// The watcher starts before the output is read, so the error stream is drained
				// while standard output is consumed here.
				watchThread = new WatchThread(viewerProc);

				// 監視スレッド開始
				watchThread.start();

				ProcessManager.register(viewerProc);

				//print口を読み込みに行く
				try {
					reader = new BufferedReader(new InputStreamReader(viewerProc.getInputStream()));

					String token = null;

					boolean isPrinter = false;
					int printerStep = 0;
					boolean isExport = false;
					int exportStep = 0;

					//Each line is analyzed about the beginning.
					while ((token = reader.readLine()) != null) {
						// Keep the viewer output for error messages.
						outputBuffer.append(token);


						if (isPrinter == false
								&& token.indexOf("oz printer") >= 0) {
							isPrinter = true;
							printerStep = 0;
						}
						if (isPrinter == true
								&& token.indexOf("/oz printer") >= 0)
							isPrinter = false;
						if (isPrinter == true) {
							switch (printerStep) {
							// 0:true or 1:false
							case 2:
								if ("0".equals(token))	status = true;
								else          			status = false;
								break;
							case 4:
								lastStatus = token;
								break;
							case 5:
								elementCount = elementCount + StringUtil.toInt(token, 0);
								break;
							case 6:
								pageCount = pageCount + StringUtil.toInt(token, 0);
								break;
							case 7:
								if(warningList != null && warningList.length() > 0){
									warningList = warningList + ";" +  token;
								}else{
									warningList = token;
								}
								break;
							case 9:
								lastInfo = token;
								break;
							default:
								break;
							}

						}

						printerStep++;

						if (isExport == false
								&& token.indexOf("oz export") >= 0) {
							isExport = true;
							exportStep = 0;
						}
						if (isExport == true
								&& token.indexOf("/oz export") >= 0)
							isExport = false;
						if (isExport == true) {
							switch (exportStep) {
							case 4:
								pageCount = pageCount + StringUtil.parseInt(token);
								break;
							default:
								break;
							}
						}

						exportStep++;

					}

				} catch (Exception ex) {
					exportLog.error("Error : " + ex.getMessage());
				} finally {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}

				// Waits for the process to exit after its output ends, before the finally block
				// unregisters it and frees its slot.
				viewerProc.waitFor();


			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			//End
			try {
				// The process is destroyed only if it was still registered, so it is not destroyed
				// twice when the watcher already removed it.
				if (ProcessManager.unregister(viewerProc)) {
					viewerProc.destroy();
				}
				Runtime.getRuntime().gc();

				counter.release();

				if (watchThread != null) {
					// The time-out flag is copied before finished is set, which ends the watcher's
					// polling loop on its next check.
					timedOut = watchThread.timedOut;
					watchThread.finished = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				viewerProc = null;
			}
		}

		PropertiesManager.setIdleTime(System.currentTimeMillis());
		return status;
	}

	/**
	 * Expects ozcViewer.exe followed by one space and the five characters "/file". For example
	 * "viewer/ozcViewer.exe /file ..." gives "viewer/ozcViewer.exe", "/file", the quoted parameter
	 * path, "/token" and the quoted separator.
	 */
	private String[] splitViewerCommand(String param,String paramFilePath)
    {
        String[] ary = new String[5];
        int i = param.lastIndexOf("ozcViewer.exe");      

        ary[0] = param.substring(0, (i + "ozcViewer.exe".length()));
        ary[1] = param.substring((i + "ozcViewer.exe".length() + 1),(i + "ozcViewer.exe".length() +6));
        ary[2] = "\"" + paramFilePath +"\"";
        ary[3] = "/token";
        ary[4] = "\"" + "^OZSEP^" + "\"";

        return ary;
    }
	
	/**
	 * Buiding the command for starting Viewer.
	 *
	 * @param viewerType
	 * @return Command string.
	 */
	private String buildViewerCommand(String viewerType) {
		StringBuffer cmdBuffer = new StringBuffer();

		// The configured type decides the command form; only ActiveX and Sun1.3 add anything, so
		// any other type yields an empty prefix.
		String viewregistType = PropertiesManager.getViewerType(); // Viewer
																	// type
		String viewerPath = PropertiesManager.getViewerDir(); // Viewer
																// directory
																// path

		if (viewregistType.equalsIgnoreCase("ActiveX")) {

			if (viewerType.equalsIgnoreCase("AViewer")) {
				String aviewerName = "OZAViewer.exe";
				String aviewerDir = PropertiesManager.getAViewerDir(); // AViewer
																		// directory
																		// path

				if ((new File("viewer/" + aviewerName)).exists()) {
					cmdBuffer.append("aviewer/");
				} else if (aviewerDir != null && aviewerDir.length() > 0) {
					// A configured path that already ends with the executable name has that name
					// removed, otherwise a trailing "/" is added: "C:/oz/ozcViewer.exe" and
					// "C:/oz" both become "C:/oz/".
					if (aviewerDir.toLowerCase().endsWith(aviewerName.toLowerCase()))
						cmdBuffer.append(aviewerDir.substring(0, aviewerDir.length() - aviewerName.length()));
					else {
						if (!aviewerDir.endsWith("/")) {
							cmdBuffer.append(aviewerDir + "/");
						} else {
							cmdBuffer.append(aviewerDir);
						}
					}
				} else {
					cmdBuffer.append("");
				}

				cmdBuffer.append(aviewerName + " /file ");
			} else {
				String viewerName = "ozcViewer.exe";

				// A viewer inside the local viewer folder takes precedence over the configured
				// directory; with neither, the bare executable name is used.
				if ((new File("viewer/" + viewerName)).exists()) {
					cmdBuffer.append("viewer/");
				} else if (viewerPath != null && viewerPath.length() > 0) {
					if (viewerPath.toLowerCase().endsWith(viewerName.toLowerCase()))
						cmdBuffer.append(viewerPath.substring(0, viewerPath.length() - viewerName.length()));
					else {
						if (!viewerPath.endsWith("/")) {
							cmdBuffer.append(viewerPath + "/");
						} else {
							cmdBuffer.append(viewerPath);
						}
					}
				} else {
					cmdBuffer.append("");
				}

				cmdBuffer.append(viewerName + " /file ");
			}

		} else if (viewregistType.equalsIgnoreCase("Sun1.3")) {
			// When java.home ends in "jre", JavaW is taken from the sibling bin folder, for
			// example "C:\jdk\jre" gives "C:\jdk\bin\"; otherwise JavaW is left for the system
			// path to find.
			String javahome = System.getProperty("java.home");

			if (javahome == null || javahome.length() < 1)
				javahome = "";
			else {
				if (javahome.endsWith("jre"))
					javahome = javahome.substring(0, javahome.length() - 3) + "bin\\";
				else
					javahome = "";
			}

			javahome = javahome + "JavaW -cp ";

			String orgoz13app = "oz13app.jar";
			String moz13app = "";

			// A local viewer/oz13app.jar also adds "/ozpath viewer/"; otherwise the jar comes from
			// the configured viewer path, completed the same way as the executable path above.
			if ((new File("viewer/" + orgoz13app)).exists())
				cmdBuffer.append(javahome + "viewer/" + orgoz13app + " oz.application.OZIEApplication" + " /ozpath viewer/");
			else {

				if (viewerPath != null && viewerPath.length() > 0) {
					if (viewerPath.toLowerCase().endsWith(orgoz13app))
						moz13app = viewerPath;
					else {
						if (!viewerPath.endsWith("/")) {
							moz13app = viewerPath + "/" + orgoz13app;
						} else {
							moz13app = viewerPath + orgoz13app;
						}
					}
				} else {
					moz13app = orgoz13app;
				}

				cmdBuffer.append(javahome + moz13app + " oz.application.OZIEApplication");
			}

			// Appended to both forms of the Sun1.3 command.
			cmdBuffer.append(" /slp false");

		}
		return cmdBuffer.toString();
	}

	/**
	 * Fields are joined with tab and pipe. For example, 256 MB total and 100 MB free give "EXE\t |
	 * 156.0MB\t | 256.0MB\t | 2\t | 0\t | /repo/doc\t". Memory is divided in whole megabytes
	 * before the float cast, so the fraction is always ".0".
	 */
	private String formatMonitorLine(String workDir, String type, int concurrent,
			int waitque) {
		StringBuffer line = new StringBuffer();

		Runtime rt = Runtime.getRuntime();
		long total = rt.totalMemory();
		long free = rt.freeMemory();
		long used = total - free;

		used = used / 1024 / 1024;
		total = total / 1024 / 1024;
		line.append(type);
		line.append("\t | ");
		line.append((float) used);
		line.append("MB\t | ");
		line.append((float) total);
		line.append("MB\t | ");
		line.append(concurrent);
		line.append("\t | ");
		line.append(waitque);
		line.append("\t | ");
		line.append(workDir);
		line.append("\t");

		return line.toString();
	}

	/**
	 * Deletes depth first so each folder is empty before its own delete; failed deletes are
	 * ignored. A plain file passed in is simply deleted.
	 */
	private void deleteRecursively(File dir) {
		File[] files = dir.listFiles();

		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteRecursively(files[i]);
				} else {
					files[i].delete();
				}
			}
		}

		if (dir.exists())
			dir.delete();
	}

	/**
	 * A setting above 1 keeps every parameter file, 1 deletes it always, and lower values delete
	 * it only after success. For example, with 0 a failed export leaves param.oz in place.
	 */
	private void removeParamFile(boolean result, String paramPath) {
		if (PropertiesManager.isRemoveParamFile() > 1)
			return;
		if (result || PropertiesManager.isRemoveParamFile() == 1) {
			File file = new File(paramPath);
			if (file.exists()) {
				if (file.delete())
					exportLog.debug("Remove parameter file :" + file.getAbsolutePath());
				else
					exportLog.debug("Fail to remove parameter file :" + file.getAbsolutePath());
			}
		}
	}


	/**
	 * @param fetchdefine 処理種別定義クラス
	 * @return the same properties, with unsupported client DM types converted to "memory"
	 */
	private SortProperties normalizeFetchProperties(SortProperties fetchdefine) {
		// For each ".fetchtype" key set to "concurrent", the inner scan changes every
		// ".clientdmtype" key with the value "normal" to "memory", whatever prefix that key has.
		Enumeration fetchenu = fetchdefine.propertyNames().elements();
		Enumeration dmtypeenu = null;
		String varname = null;
		String fetchtype = null;
		String dmtype = null;
		while (fetchenu.hasMoreElements()) {
			varname = (String) (fetchenu.nextElement());
			if (!varname.toLowerCase().endsWith(".fetchtype"))
				continue;
			// A fetch type key with no value counts as "batch", and a DM type key with no value
			// counts as "memory", so neither leads to a change.
			fetchtype = fetchdefine.getProperty(varname, "batch");

			dmtypeenu = fetchdefine.propertyNames().elements();
			while (dmtypeenu.hasMoreElements()) {
				varname = (String) (dmtypeenu.nextElement());
				if (!varname.toLowerCase().endsWith(".clientdmtype"))
					continue;
				dmtype = fetchdefine.getProperty(varname, "memory");

				if (fetchtype.equalsIgnoreCase("concurrent") && dmtype.equalsIgnoreCase("normal")) {
					fetchdefine.setProperty(varname, "memory");
					exportLog.debug("FETCH_MODE='CONCURRENT' AND CLIENTDMTYPE='NORMAL' does not supported.");
					exportLog.debug("CLIENTDMTYPE value is converted 'MEMORY'.");
				}
			}
		} // loop while fetchenu

		return fetchdefine;
	}

	/*====================
	* Interface methods
	*====================*/
	public long getExecuteTime() {
		// Set by the task methods and again by run, so it ends up as the duration of the whole
		// run.
		return executeTime;
	}

	/**
	 * Returns a new array copied from the vector, or null when the vector is null or empty.
	 */
	public String[] getExportedFileName() {
		if (exportedFiles != null && exportedFiles.size() > 0) {
			String[] files = new String[exportedFiles.size()];
			exportedFiles.copyInto(files);
			return files;
		} else
			return null;
	}

	public String isSuccessfulString() {
		return successString;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public String getSchedulingType() {
		return "";
	}

	public String getViewerParamString() {
		return viewerParamString;
	}

	public String getTaskID() {
		return taskId;
	}

	public String[] getReportFiles() {
		return new String[] { "", "" };
	}

	public int getConcurrentCount() {
		// Live values read from the shared counter and queue at call time, not values saved when
		// the task ran.
		return ProcessManager.counter.runningCount;
	}

	public int getWaitQueueCount() {
		return OZScheduler.queue.getWaitCount();
	}

	public String getMarkType() {
		return markType;
	}

	public long getFreeMemory() {
		return java.lang.Runtime.getRuntime().freeMemory();
	}

	public long getTotalMemory() {
		return java.lang.Runtime.getRuntime().totalMemory();
	}

	public long getServiceTime() {
		// The current clock time when called, not a duration.
		return System.currentTimeMillis();
	}

}
