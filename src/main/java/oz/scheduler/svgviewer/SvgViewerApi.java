/*
 * Serves a viewer's requests against a repository directory on disk. It starts background
 * conversion, export and print jobs through SvgViewerTask, and answers later polls by checking for
 * marker files that those jobs leave in per-task, per-document and per-token directories. Every
 * path is built from the repository root plus caller-supplied names, and is checked with
 * isInsideDirectory or isExportDirectory before any file under it is touched. The start methods
 * wait for PropertiesManager's idle-time flag to clear, record a new idle time and start a task,
 * then hand back a token. The caller passes that token to queryExportStatus or queryPrintStatus,
 * and afterwards to getExportFiles or findPrintFile. Most failures come back as errcode/errmsg or
 * result/file entries in the returned map instead of as exceptions.
 */
package oz.scheduler.svgviewer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Category;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import oz.framework.errorcode.OZErrorCode;
import oz.scheduler.SchedulerException;
import oz.scheduler.main.OZScheduler;
import oz.scheduler.main.PropertiesManager;
import oz.scheduler.main.MonitorSettings;
import oz.scheduler.run.ProcessManager;
import oz.util.SortProperties;

public class SvgViewerApi
{
    /**
     * Logger for failures inside this API; scheduler_monitor below receives the tab-separated REQ
     * lines built by formatLogLine.
     */
    private static Category svgApiLog = Category
            .getInstance("SVGOutterProcAPI");
    private static Category schedulerMonitorLog = Category
            .getInstance("scheduler_monitor");
    /**
     * Names of files a running task writes into its task, document or export directory. A .json
     * file carries data, and its matching .mark file signals that the data is ready, so readers
     * test the mark before reading the json; export_end.mark has no json partner.
     */
    private static String docInitFile = "doc_init.json";
    private static String docEndFile = "doc_end.json";
    private static String frameEndFile = "frame_end.json";
    private static String frameInitFile = "frame_init.json";
    private static String exportEndMark = "export_end.mark";
    private static String frameEndMark = "frame_end.mark";
    private static String docInitMark = "doc_init.mark";
    private static String docEndMark = "doc_end.mark";
    private static String frameInitMark = "frame_init.mark";
    private static String errorFile = "error.json";
    private static String errorMark = "error.mark";

    /**
     * Builds one monitor line: title, used MB, total MB, active count, queue size and key,
     * separated by tabs and bars. The "max" figure is Runtime.totalMemory, the heap currently
     * reserved, not Runtime.maxMemory.
     */
    private String formatLogLine(String key, String title, int activeThreads,
            int queueSize) {
        Runtime rt = Runtime.getRuntime();
        long maxMemory = rt.totalMemory();
        long freeMemory = rt.freeMemory();
        // The division is done in long arithmetic before the float cast, so values are whole
        // megabytes. For example, 300 MB plus 500 KB in use prints as "300.0MB".
        return new StringBuffer().append(title)
                .append("\t | ")
                .append((float) ((maxMemory - freeMemory) / 1024L / 1024L))
                .append("MB\t | ")
                .append((float) (maxMemory / 1024L / 1024L)).append(
                        "MB\t | ").append(activeThreads).append("\t | ")
                .append(queueSize).append("\t | ").append(key).append("\t")
                .toString();
    }

    /**
     * Synchronously renders a page of an existing document through SvgViewerTask.exportSvg and
     * returns its String[] unchanged. A missing or out-of-root document yields {"false", expired
     * code}. Unlike the start methods, this does not wait on the idle-time flag.
     */
    public String[] exportPage(String repository_name, String paramsJson)
            throws SchedulerException {
        String[] filePaths = SvgViewerFileUtil.buildPaths(4,
                repository_name);
        String repositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
        String docPath = new StringBuffer().append(repositoryPath).append(
                File.separator).append(repository_name).toString();
        File docFile = new File(docPath);
        // The check runs before anything else, so a name such as "../x" that resolves outside the
        // repository is reported as expired, just like a document whose directory is gone.
        if (!isInsideDirectory(repositoryPath + File.separator, docPath)
                || !docFile.exists()) {
            return new String[]{"false", String.valueOf(OZErrorCode.SVGVIEWER_PAGE_EXPIRED)};
        }
        // Recording the request time here marks the scheduler as recently used.
        PropertiesManager.setIdleTime(System.currentTimeMillis());
        // The REQ line is written only for monitor modes 1, 3, 5 and 7; the same test guards
        // logging in the start methods and runConversion.
        if ((MonitorSettings.mode == 1) || (MonitorSettings.mode == 3)
                || (MonitorSettings.mode == 5) || (MonitorSettings.mode == 7)) {
            String dataRoot = new StringBuffer().append(repository_name)
                    .append("/svgs/").append(filePaths[1]).toString();
            schedulerMonitorLog.info(formatLogLine(dataRoot, "REQ",
                    ProcessManager.counter.runningCount, OZScheduler.queue.getWaitCount()));
        }
        return new SvgViewerTask().exportSvg(repository_name, filePaths,
                paramsJson);
    }

    /**
     * Writes every existing file of exportFiles into one deflated archive at zipFilePath. Any I/O
     * failure is rethrown as SvgViewerException carrying the original message.
     */
    public void zipFiles(File[] exportFiles, String zipFilePath)
            throws SvgViewerException {
        ZipOutputStream zos = null;
        InputStream bin = null;
        File zipFile = new File(zipFilePath);
        // A stale archive at the target path is removed first. The delete result is ignored, and
        // FileOutputStream would truncate the file anyway.
        if (zipFile.exists())
            zipFile.delete();
        try {
            zos = new ZipOutputStream(new BufferedOutputStream(
                    new FileOutputStream(zipFile.getAbsolutePath())));
            for (int i = 0; i < exportFiles.length; ++i) {
                // Missing inputs are skipped silently, so the archive can hold fewer entries than
                // the array; if all are missing, an empty zip is produced.
                if (!exportFiles[i].exists())
                    continue;
                bin = new BufferedInputStream(
                        new FileInputStream(exportFiles[i]));
                String fileName = exportFiles[i].getName();
                // Entries are named by base name only, so two inputs with the same name make
                // putNextEntry throw ZipException, which surfaces here as SvgViewerException.
                ZipEntry zipEntry = new ZipEntry(fileName);
                zipEntry.setMethod(ZipEntry.DEFLATED);
                zos.putNextEntry(zipEntry);

                byte[] buf = new byte[4096];
                int len = 0;
                while ((len = bin.read(buf)) >= 0) {
                    zos.write(buf, 0, len);
                }
                zos.closeEntry();

                if (zos != null) {
                    zos.flush();
                }
                // Each input is closed as soon as it is copied, so at most one stream is still
                // open when an exception breaks the loop.
                if (bin != null)
                    bin.close();
            }
        } catch (FileNotFoundException e) {
            throw new SvgViewerException(
                    "Error occured during compressing file : " + e.getMessage());
        } catch (IOException e) {
            throw new SvgViewerException(
                    "Error occured during compressing file : " + e.getMessage());
        } finally {
            // Closing the ZipOutputStream writes the archive's central directory; without it the
            // file is not a readable zip. Close errors are swallowed.
            try {
                if (zos != null) {
                    zos.flush();
                    zos.close();
                }
                if (bin != null)
                    bin.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Resolves the downloadable result of an export token into a Hashtable with result, fileName
     * and file. file is the absolute path to hand to the client, or the path of an error file when
     * result is "false".
     */
    public Hashtable getExportFiles(String task_name, String token) {
        String repositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
        String exportDir = new StringBuffer().append(repositoryPath).append(
                File.separator).append(task_name).append(File.separator)
                .append("exports").append(File.separator).append(token)
                .append(File.separator).toString();
        Hashtable returnData = new Hashtable();
        // A token or task name that resolves outside repository/task/exports is refused with all
        // fields empty, before any file is created.
        if (!isExportDirectory(repositoryPath, task_name, exportDir)) {
            returnData.put("result", "false");
            returnData.put("fileName", "");
            returnData.put("file", "");
            return returnData;
        }
        File marker = new File(new StringBuffer().append(exportDir)
                .append(errorMark).toString());
        File endMark = new File(new StringBuffer().append(exportDir)
                .append(exportEndMark).toString());
        // The error mark is tested before the end mark, so a job that wrote both is reported as
        // failed, and file points at error.mark itself.
        if (marker.exists()) {
            returnData.put("result", "false");
            returnData.put("fileName", "");
            returnData.put("file", marker.getAbsolutePath());
        } else if (endMark.exists()) {
            // The end mark guarantees the job finished. The listing then holds whatever
            // UnknownExtensionFilter accepts, which on a repeated call may include a token.zip
            // written earlier.
            File[] exportFiles = new File(exportDir)
                    .listFiles(new UnknownExtensionFilter());
            returnData.put("result", "true");
            try {
                // An empty listing takes the same path as a zip failure: the message goes into
                // errorfile.json, and that file's path is returned with result "false".
                if (exportFiles.length == 0) {
                    throw new SvgViewerException("File Not Fount.");
                }
                // several result files are delivered as one zip archive
                if (exportFiles.length > 1) {
                    // For example, token "t1" with two result files produces exports/t1/t1.zip,
                    // and fileName "t1.zip" is returned.
                    zipFiles(exportFiles, new StringBuffer().append(exportDir)
                            .append(token).append(".zip").toString());
                    File exportFile = new File(new StringBuffer()
                            .append(exportDir).append(token).append(".zip")
                            .toString());
                    returnData.put("fileName", new StringBuffer()
                            .append(token).append(".zip").toString());
                    returnData.put("file", exportFile.getAbsolutePath());
                } else {
                    returnData.put("fileName", exportFiles[0].getName());
                    returnData.put("file", exportFiles[0].getAbsolutePath());
                }
            } catch (SvgViewerException e) {
                returnData.put("result", "false");
                returnData.put("fileName", "");
                writeFile(new StringBuffer().append(exportDir).append(
                        "errorfile.json").toString(), e.getMessage());
                returnData.put("file", new StringBuffer().append(exportDir)
                        .append("errorfile.json").toString());
            } finally {
            }
        } else {
            // Neither mark exists yet, so the job is still running or was never started. The
            // caller gets result "false" and an errorfile.json holding "File Not Fount.".
            returnData.put("result", "false");
            returnData.put("fileName", "");
            writeFile(new StringBuffer().append(exportDir)
                    .append("errorfile.json").toString(), "File Not Fount.");
            returnData.put("file", new StringBuffer().append(exportDir)
                    .append("errorfile.json").toString());
        }
        return returnData;
    }

    /**
     * Overwrites path with the UTF-8 bytes of s. Exceptions are swallowed, so callers get no
     * signal of whether the file was written.
     */
    public void writeFile(String path, String s) {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            bos.write(s.getBytes("UTF-8"));
        } catch (Exception e) {
        } finally {
            if (bos != null)
                try {
                    bos.flush();
                    bos.close();
                } catch (Exception e1) {
                }
        }
    }

    /**
     * Like getExportFiles but without waiting for export_end.mark or zipping. It returns the first
     * file the filter accepts as soon as one exists.
     */
    public Hashtable findPrintFile(String task_name, String token) {
        String repositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
        String exportDir = new StringBuffer().append(repositoryPath).append(
                File.separator).append(task_name).append(File.separator)
                .append("exports").append(File.separator).append(token)
                .append(File.separator).toString();
        Hashtable returnData = new Hashtable();
        if (!isExportDirectory(repositoryPath, task_name, exportDir)) {
            returnData.put("result", "false");
            returnData.put("fileName", "");
            returnData.put("file", "");
            return returnData;
        }
        // File.listFiles guarantees no order, so when several files match, which one becomes "the"
        // print file is not defined.
        File[] exportFiles = new File(exportDir)
                .listFiles(new UnknownExtensionFilter());
        File marker = new File(new StringBuffer().append(exportDir)
                .append(File.separator).append(errorMark).toString());
        // The error mark still takes priority over any result file already present.
        if (marker.exists()) {
            returnData.put("result", "false");
            returnData.put("fileName", "");
            returnData.put("file", marker.getAbsolutePath());
        } else if ((exportFiles != null) && (exportFiles.length > 0)
                && (exportFiles[0].exists())) {
            try {
                returnData.put("result", "true");
                returnData.put("fileName", exportFiles[0].getName());
                returnData.put("file", exportFiles[0].getAbsolutePath());
            } catch (Exception e) {
                returnData.put("result", "false");
                returnData.put("fileName", "");
                writeFile(new StringBuffer().append(exportDir).append(
                        "errorfile.json").toString(), e.getMessage());
                returnData.put("file", new StringBuffer().append(exportDir)
                        .append("errorfile.json").toString());
            } finally {
            }
        } else {
            // Covers both a missing directory (listFiles returns null) and an empty one. Each
            // writes errorfile.json and points file at it.
            returnData.put("result", "false");
            returnData.put("fileName", "");
            writeFile(new StringBuffer().append(exportDir)
                    .append("errorfile.json").toString(), "File Not Fount.");
            returnData.put("file", new StringBuffer().append(exportDir)
                    .append("errorfile.json").toString());
        }
        return returnData;
    }

    /**
     * Keys shared by every JSON reply below. errcode 0 means no error, and complete tells a poller
     * whether to stop.
     */
    static String errorCodeKey = "errcode";
    static String errorMessageKey = "errmsg";
    static String completeKey = "complete";
    static String infoKey = "info";

    /**
     * Polls an export started by startExportTask. check_data must be JSON whose "token" is the
     * value startExportTask returned. The reply has four states: expired, failed with error.json
     * text, finished, or still running.
     */
    public JSONObject queryExportStatus(String task_name, String check_data) {
        JSONObject returnData = new JSONObject();
        try {
            JSONObject check_data_json = SvgViewerJsonLoader
                    .parseJson(check_data);
            String token = (String) check_data_json.get("token");

            String repositoryPath = PropertiesManager
                    .getSVGViewerRepositoryPath();
            String exportDir = new StringBuffer().append(repositoryPath)
                    .append(File.separator).append(task_name)
                    .append(File.separator).append("exports")
                    .append(File.separator).append(token)
                    .append(File.separator).toString();

            File exportDirFile = new File(exportDir);
            File errorMarkFile = new File(new StringBuffer()
                    .append(exportDir).append(errorMark).toString());
            File exportEndFile = new File(new StringBuffer()
                    .append(exportDir).append(exportEndMark).toString());
            // Order matters. Validation comes first, then the error mark before the end mark, so a
            // failed job never reads as complete.
            if (!isExportDirectory(repositoryPath, task_name, exportDir)
                    || !exportDirFile.exists()) {
                returnData.put(errorCodeKey, new Integer(OZErrorCode.SVGVIEWER_PAGE_EXPIRED));
                returnData.put(errorMessageKey, "Report has expired.");
                returnData.put(completeKey, new Boolean(false));
            } else if (errorMarkFile.exists()) {
                // A failed export reports code 20705005 and the raw contents of error.json. If
                // that file is unreadable, the read-error text from readFileAsString appears
                // instead.
                returnData.put(errorCodeKey, new Integer(20705005));
                returnData
                        .put(
                                errorMessageKey,
                                readFileAsString(new StringBuffer()
                                        .append(exportDir).append(errorFile)
                                        .toString()));
                returnData.put(completeKey, new Boolean(false));
            } else if (exportEndFile.exists()) {
                returnData.put(errorCodeKey, new Integer(0));
                returnData.put(errorMessageKey, "");
                returnData.put(completeKey, new Boolean(true));
            } else {
                // Still running is told apart from finished by a null errmsg, where the finished
                // state carries an empty string; both states have errcode 0.
                returnData.put(errorCodeKey, new Integer(0));
                returnData.put(errorMessageKey, null);
                returnData.put(completeKey, new Boolean(false));
            }
        } catch (Exception exception) {
            svgApiLog.error(exception.getMessage(), exception);
            returnData.put(errorCodeKey, new Integer(20705006));
            returnData.put(errorMessageKey, exception.getMessage());
            returnData.put(completeKey, new Boolean(false));
        }
        return returnData;
    }

    /**
     * Same polling steps and reply shape as queryExportStatus, also under exports/<token>. The
     * only difference is that a present error mark reports code 20705006 instead of 20705005.
     */
    public JSONObject queryPrintStatus(String task_name, String check_data) {
        JSONObject returnData = new JSONObject();
        try {
            JSONObject check_data_json = SvgViewerJsonLoader
                    .parseJson(check_data);
            String token = (String) check_data_json.get("token");

            String repositoryPath = PropertiesManager
                    .getSVGViewerRepositoryPath();
            String exportDir = new StringBuffer().append(repositoryPath)
                    .append(File.separator).append(task_name)
                    .append(File.separator).append("exports")
                    .append(File.separator).append(token)
                    .append(File.separator).toString();

            File exportDirFile = new File(exportDir);
            File errorMarkFile = new File(new StringBuffer()
                    .append(exportDir).append(errorMark).toString());
            File exportEndFile = new File(new StringBuffer()
                    .append(exportDir).append(exportEndMark).toString());
            if (!isExportDirectory(repositoryPath, task_name, exportDir)
                    || !exportDirFile.exists()) {
                returnData.put(errorCodeKey, new Integer(OZErrorCode.SVGVIEWER_PAGE_EXPIRED));
                returnData.put(errorMessageKey, "Report has expired.");
                returnData.put(completeKey, new Boolean(false));
            } else if (errorMarkFile.exists()) {
                returnData.put(errorCodeKey, new Integer(20705006));
                returnData
                        .put(
                                errorMessageKey,
                                readFileAsString(new StringBuffer()
                                        .append(exportDir).append(errorFile)
                                        .toString()));
                returnData.put(completeKey, new Boolean(false));
            } else if (exportEndFile.exists()) {
                returnData.put(errorCodeKey, new Integer(0));
                returnData.put(errorMessageKey, "");
                returnData.put(completeKey, new Boolean(true));
            } else {
                returnData.put(errorCodeKey, new Integer(0));
                returnData.put(errorMessageKey, null);
                returnData.put(completeKey, new Boolean(false));
            }
        } catch (Exception exception) {
            svgApiLog.error(exception.getMessage(), exception);
            returnData.put(errorCodeKey, new Integer(20705006));
            returnData.put(errorMessageKey, exception.getMessage());
            returnData.put(completeKey, new Boolean(false));
        }
        return returnData;
    }

    /**
     * Returns the integer before the first dot of a file name, so "12.data" gives 12 and
     * "abc.json" gives 0. key must contain a dot; otherwise substring(0, -1) throws
     * StringIndexOutOfBoundsException, which is not caught here.
     */
    public static int parsePageIndex(String key) {
        int index = 0;
        try {
            index = Integer.parseInt(key
                    .substring(0, key.indexOf(".")));
        } catch (NumberFormatException exception) {
            index = 0;
        }
        return index;
    }

    /**
     * Chooses the paper-info file that applies to the newest rendered page. Both arrays must
     * already be sorted by page number, highest first. It returns null when either array is empty
     * or null, and an empty JSONArray when no file qualifies.
     */
    public JSONArray findPaperInfo(final String originalRepositoryPath,
            String[] dataNames, String[] paperInfoNames, boolean isComplete) {
        String paperInfoJson = "[]";

        if ((dataNames == null) || (dataNames.length == 0)) {
            return null;
        }

        if ((paperInfoNames == null) || (paperInfoNames.length == 0)) {
            return null;
        }
        JSONArray paperInfo = new JSONArray();
        // dataNames[0] is the highest page only because getDocumentsInfo sorts the list descending
        // before calling.
        int limit = parsePageIndex(dataNames[0]);
        int paperLimit = 0;
        for (int i = 0; i < paperInfoNames.length; ++i) {
            paperLimit = parsePageIndex(paperInfoNames[i]);
            String file_name = new StringBuffer().append(
                    originalRepositoryPath).append("paperinfo").append(
                    File.separator).append(paperInfoNames[i]).toString();
            File paperFile = new File(file_name);
            // The first paperinfo at or below the last page wins when the document is complete;
            // while rendering, the page must be strictly lower. For example, with pages 1 to 5 and
            // paperinfo 6, 5 and 1: complete picks 5.json, incomplete picks 1.json.
            if (isComplete) {
                if ((limit >= paperLimit) && (paperFile.exists())) {
                    paperInfoJson = readFileAsString(file_name);
                    break;
                }
            } else if ((limit > paperLimit) && (paperFile.exists())) {
                paperInfoJson = readFileAsString(file_name);
                break;
            }
        }
        JSONParser parser = new JSONParser();
        // A file that fails to parse or holds a JSON object instead of an array yields an array
        // containing one {"parser error": message} element rather than an exception.
        try {
            paperInfo = (JSONArray) parser.parse(paperInfoJson);
        } catch (Exception e) {
            e.printStackTrace();
            svgApiLog.error(e.getMessage(), e);
            JSONObject parserError = new JSONObject();
            parserError.put("parser error", e.getMessage());
            paperInfo.add(parserError);
        }
        return paperInfo;
    }

    /**
     * Fills in progress for each document listed in check_data's "docinfo" array by mutating those
     * same objects. Each must carry index, init and complete, with init and complete as booleans.
     * Frame-level completion is added from frame_end.mark.
     */
    public JSONObject getDocumentsInfo(String document_name, String check_data) {
        JSONObject returnData = new JSONObject();
        JSONArray docs = new JSONArray();
        try {
            String repositoryPath = PropertiesManager
                    .getSVGViewerRepositoryPath();
            String taskPath = new StringBuffer().append(repositoryPath)
                    .append(File.separator).append(document_name)
                    .append(File.separator).toString();
            JSONParser parser = new JSONParser();
            JSONObject check_data_json = (JSONObject) parser
                    .parse(check_data);
            JSONArray doc_info = (JSONArray) check_data_json.get("docinfo");

            File taskDirFile = new File(taskPath);
            File fileErrorMarker = null;
            // A missing or out-of-root task, or a task-level error mark, echoes the caller's own
            // check_data back with errcode 20705002 added.
            if (!isInsideDirectory(repositoryPath + File.separator, taskPath)
                    || !taskDirFile.exists()) {
                returnData = check_data_json;
                returnData.put(errorCodeKey, new Integer(20705002));
                returnData
                        .put(errorMessageKey, "Directory not found");
            } else if ((fileErrorMarker = new File(new StringBuffer()
                    .append(taskPath).append(errorMark).toString()))
                    .exists()) {
                returnData = check_data_json;
                returnData.put(errorCodeKey, new Integer(20705002));
                returnData
                        .put(
                                errorMessageKey,
                                readFileAsString(new StringBuffer()
                                        .append(taskPath).append(errorFile)
                                        .toString()));
            } else {
                returnData.put(errorCodeKey, new Integer(0));
                returnData.put(errorMessageKey, "");
                // doc_info being null or holding a non-object throws here, and the catch at the
                // end turns it into code 20705002.
                for (int i = 0; i < doc_info.size(); ++i) {
                    JSONObject doc_one_check_data = (JSONObject) doc_info
                            .get(i);
                    String index_k = doc_one_check_data.get("index")
                            .toString();
                    boolean init_k = ((Boolean) doc_one_check_data.get("init"))
                            .booleanValue();
                    boolean complete_k = ((Boolean) doc_one_check_data
                            .get("complete")).booleanValue();

                    String docPath = new StringBuffer().append(taskPath)
                            .append("docs").append(File.separator).append(
                                    index_k).append(File.separator).toString();
                    // An index such as "../x" that leaves the task's docs directory aborts the
                    // whole reply. The catch overwrites errcode 0, and docinfo is never added.
                    if (!isInsideDirectory(new StringBuffer().append(taskPath)
                            .append("docs").append(File.separator).toString(),
                            docPath)) {
                        throw new SvgViewerException(
                                "Document not found : " + index_k);
                    }

                    // Once the caller reports init true, doc_init is not read or sent again; the
                    // client is expected to keep the first copy.
                    if (!init_k) {
                        File initF = new File(new StringBuffer()
                                .append(docPath).append(docInitMark)
                                .toString());
                        if (initF.exists()) {
                            doc_one_check_data.put("doc_init",
                                    readJsonFile(new StringBuffer()
                                            .append(docPath).append(
                                                    docInitFile).toString()));
                            doc_one_check_data.put("init", new Boolean(true));
                        } else {
                            doc_one_check_data.put("doc_init", null);
                            doc_one_check_data.put("init", new Boolean(false));
                        }
                    }

                    // Page counting, paper info and doc_end are refreshed only for documents the
                    // caller still sees as incomplete.
                    if (!complete_k) {
                        File completeF = new File(new StringBuffer()
                                .append(docPath).append(docEndMark)
                                .toString());
                        boolean endFlag = completeF.exists();

                        File dataDir = new File(new StringBuffer()
                                .append(docPath).append("ingpageinfo")
                                .toString());
                        // Only names ending in .data count as rendered pages; list returns null
                        // when ingpageinfo does not exist yet.
                        String[] finished = dataDir
                                .list(new FilenameFilter() {
                                    private String suffix = ".data";

                                    public boolean accept(File dir, String name) {
                                        return (dir.exists()) && (name.endsWith(this.suffix));
                                    }
                                });
                        int dataCount = 0;
                        if (finished != null) {
                            dataCount = finished.length;
                            // highest page number first
                            Arrays.sort(finished, new Comparator() {
                                public int compare(Object obj1, Object obj2) {
                                    int left = SvgViewerApi.parsePageIndex(obj1
                                            .toString());

                                    int right = SvgViewerApi.parsePageIndex(obj2
                                            .toString());
                                    return (left > right) ? -1 : 1;
                                }
                            });
                        }
                        File paperinfoDir = new File(new StringBuffer()
                                .append(docPath).append("paperinfo")
                                .toString());
                        String[] paperInfoNames = paperinfoDir
                                .list(new FilenameFilter() {
                                    private String suffix = ".json";

                                    public boolean accept(File dir, String name) {
                                        return (dir.exists()) && (name.endsWith(this.suffix));
                                    }
                                });
                        // Sorted the same way so findPaperInfo meets the highest-numbered paper
                        // info first.
                        if (paperInfoNames != null) {
                            Arrays.sort(paperInfoNames, new Comparator() {
                                public int compare(Object obj1, Object obj2) {
                                    int left = SvgViewerApi.parsePageIndex(obj1
                                            .toString());

                                    int right = SvgViewerApi.parsePageIndex(obj2
                                            .toString());
                                    return (left > right) ? -1 : 1;
                                }
                            });
                        }
                        // With five .data files, pagecnt is 5 once doc_end.mark exists and 4 while
                        // the document is still rendering; no files gives 0 either way.
                        if (endFlag) {
                            doc_one_check_data.put("complete", new Boolean(
                                    true));
                            doc_one_check_data.put("doc_end", readJsonFile(new StringBuffer()
                                    .append(docPath).append(docEndFile)
                                    .toString()));
                            doc_one_check_data.put("paperinfo",
                                    findPaperInfo(docPath, finished,
                                            paperInfoNames, true));
                            doc_one_check_data.put("pagecnt", new Integer(
                                    dataCount));
                        } else {
                            doc_one_check_data.put("complete", new Boolean(
                                    false));
                            doc_one_check_data.put("doc_end", null);
                            doc_one_check_data.put("paperinfo",
                                    findPaperInfo(docPath, finished,
                                            paperInfoNames, false));
                            // the newest page may still be in progress
                            if (--dataCount < 0) {
                                dataCount = 0;
                            }
                            doc_one_check_data.put("pagecnt", new Integer(
                                    dataCount));
                        }
                    }
                    docs.add(doc_one_check_data);
                }
                returnData.put("docinfo", docs);
                // total_complete reflects the task as a whole, independent of how many documents
                // the caller asked about.
                File completeF = new File(new StringBuffer()
                        .append(taskPath).append(frameEndMark).toString());
                if (completeF.exists()) {
                    returnData.put("total_complete", new Boolean(true));
                    returnData.put("frame_end",
                            readJsonFile(new StringBuffer().append(taskPath)
                                    .append(frameEndFile).toString()));
                } else {
                    returnData.put("total_complete", new Boolean(false));
                    returnData.put("frame_end", null);
                }
            }
        } catch (Exception exception) {
            svgApiLog.error(exception.getMessage(), exception);
            returnData.put(errorCodeKey, new Integer(20705002));
            returnData.put(errorMessageKey, exception.getMessage());
        }
        return returnData;
    }

    /**
     * Starts a background export for an existing task and returns at once with filePaths[1] as the
     * token. Progress is then polled through queryExportStatus and the result fetched with
     * getExportFiles.
     */
    public JSONObject startExportTask(String task_name, String paramsJson)
            throws SchedulerException {
        String[] filePaths = SvgViewerFileUtil.buildPaths(3, task_name);

        String repositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
        String taskDir = new StringBuffer().append(repositoryPath).append(
                File.separator).append(task_name).toString();
        File taskDirFile = new File(taskDir);
        if (!isInsideDirectory(repositoryPath + File.separator, taskDir)
                || !taskDirFile.exists()) {
            JSONObject returnData = new JSONObject();
            returnData.put("token", filePaths[1]);
            returnData.put(errorCodeKey, new Integer(OZErrorCode.SVGVIEWER_PAGE_EXPIRED));
            returnData.put(errorMessageKey, "Report has expired.");
            return returnData;
        }
        // Polls every 100 ms with no upper bound, so the caller blocks for as long as the
        // idle-time flag stays active. Interrupts are swallowed and the loop continues.
        while (PropertiesManager.getIdleTimeActive()) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
        PropertiesManager.setIdleTime(System.currentTimeMillis());
        // Kind 2 selects export; startPrintTask passes 5 and runConversion passes 1.
        new SvgViewerTask(task_name, filePaths, paramsJson, 2).start();
        if ((MonitorSettings.mode == 1) || (MonitorSettings.mode == 3)
                || (MonitorSettings.mode == 5) || (MonitorSettings.mode == 7)) {
            String dataRoot = new StringBuffer().append(task_name)
                    .append("/exports/").append(filePaths[1]).toString();
            schedulerMonitorLog.info(formatLogLine(dataRoot, "REQ",
                    ProcessManager.counter.runningCount, OZScheduler.queue.getWaitCount()));
        }
        JSONObject returnData = new JSONObject();
        returnData.put("token", filePaths[1]);
        returnData.put(errorCodeKey, new Integer(0));
        returnData.put(errorMessageKey, "");
        return returnData;
    }

    /**
     * Same steps as startExportTask, except the task kind is 5 and the monitor key uses /svgs/
     * instead of /exports/.
     */
    public JSONObject startPrintTask(String task_name, String paramsJson)
            throws SchedulerException {
        String[] filePaths = SvgViewerFileUtil.buildPaths(3, task_name);

        String repositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
        String taskDir = new StringBuffer().append(repositoryPath).append(
                File.separator).append(task_name).toString();
        File taskDirFile = new File(taskDir);
        if (!isInsideDirectory(repositoryPath + File.separator, taskDir)
                || !taskDirFile.exists()) {
            JSONObject returnData = new JSONObject();
            returnData.put("token", filePaths[1]);
            returnData.put(errorCodeKey, new Integer(OZErrorCode.SVGVIEWER_PAGE_EXPIRED));
            returnData.put(errorMessageKey, "Report has expired.");
            return returnData;
        }

        while (PropertiesManager.getIdleTimeActive()) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
        PropertiesManager.setIdleTime(System.currentTimeMillis());
        new SvgViewerTask(task_name, filePaths, paramsJson, 5).start();
        if ((MonitorSettings.mode == 1) || (MonitorSettings.mode == 3)
                || (MonitorSettings.mode == 5) || (MonitorSettings.mode == 7)) {
            String dataRoot = new StringBuffer().append(task_name).append(
                    "/svgs/").append(filePaths[1]).toString();
            schedulerMonitorLog.info(formatLogLine(dataRoot, "REQ",
                    ProcessManager.counter.runningCount, OZScheduler.queue.getWaitCount()));
        }
        JSONObject returnData = new JSONObject();
        returnData.put("token", filePaths[1]);
        returnData.put(errorCodeKey, new Integer(0));
        returnData.put(errorMessageKey, "");
        return returnData;
    }

    public JSONObject runConversion(SortProperties exportProps,
            SortProperties paramProps, String reportDir, String alias)
            throws SchedulerException {
        String repositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
        // Only confinement to the repository is checked here, not existence, because the
        // conversion itself produces the directory's contents.
        if (!isInsideDirectory(repositoryPath + File.separator,
                new StringBuffer().append(repositoryPath)
                        .append(File.separator).append(reportDir)
                        .append(File.separator).toString())) {
            JSONObject returnData = new JSONObject();
            returnData.put("token", new StringBuffer().append(
                    reportDir).append("@SEP@").append(alias).toString());
            returnData.put(errorCodeKey, new Integer(20705001));
            returnData.put(errorMessageKey, "Directory not found");
            returnData.put(infoKey, null);
            return returnData;
        }
        while (PropertiesManager.getIdleTimeActive()) {
            try {
                Thread.sleep(100L);
            } catch (Exception e) {
            }
        }
        PropertiesManager.setIdleTime(System.currentTimeMillis());
        new SvgViewerTask(exportProps, paramProps, reportDir, 1).start();
        if ((MonitorSettings.mode == 1) || (MonitorSettings.mode == 3)
                || (MonitorSettings.mode == 5) || (MonitorSettings.mode == 7)) {
            schedulerMonitorLog.info(formatLogLine(reportDir, "REQ",
                    ProcessManager.counter.runningCount, OZScheduler.queue.getWaitCount()));
        }
        String dataDir = new StringBuffer().append(repositoryPath).append(
                File.separator).append(reportDir).append(File.separator)
                .toString();
        // The indexes are fixed: marks[0] is the error mark and marks[1] the frame init mark, and
        // the result branches below read them by position.
        File[] marks = new File[2];
        marks[0] = new File(new StringBuffer().append(dataDir).append(errorMark)
                .toString());
        marks[1] = new File(new StringBuffer().append(dataDir)
                .append(frameInitMark).toString());
        // wait until either the error mark or the frame init mark shows up
        ErrorMarkWatcher watcher = new ErrorMarkWatcher(marks);
        Thread t = new Thread(watcher);
        t.start();
        try {
            // If this thread is interrupted while joining, the code logs it and falls through to
            // inspect the marks as they stand, which can end in the frame_init.mark not-found
            // reply.
            t.join();
        } catch (InterruptedException e) {
            svgApiLog.error(e.getMessage(), e);
        }
        JSONObject returnData = new JSONObject();
        returnData.put("token", new StringBuffer().append(
                reportDir).append("@SEP@").append(alias).toString());
        // A watcher-reported error without error.mark on disk still yields code 20705001, with a
        // message naming the missing mark instead of error.json's text.
        if (watcher.errorFound) {
            returnData.put(errorCodeKey, new Integer(20705001));
            if (marks[0].exists())
                returnData.put(
                        errorMessageKey,
                        readFileAsString(new StringBuffer()
                                .append(dataDir).append(errorFile)
                                .toString()));
            else {
                returnData.put(errorMessageKey, new StringBuffer().append(
                        "File Not Fount : ").append(errorMark).toString());
            }
        } else if (marks[1].exists()) {
            returnData.put(errorCodeKey, new Integer(0));
            returnData.put(errorMessageKey, "");
            returnData.put(
                    infoKey,
                    readJsonFile(new StringBuffer().append(dataDir).append(
                            frameInitFile).toString()));
        } else {
            returnData.put(errorCodeKey, new Integer(20705001));
            returnData.put(errorMessageKey, new StringBuffer().append(
                    "File Not Fount : ").append(frameInitMark).toString());
            returnData.put(infoKey, null);
        }
        return returnData;
    }

    /**
     * Canonicalizes both paths, resolving ".." and symbolic links, before a prefix test. Any
     * IOException during canonicalization counts as outside.
     */
    private static boolean isInsideDirectory(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator stops sibling prefixes from matching: "/data/repo2/x" starts
            // with "/data/repo" but not with "/data/repo/". It also rejects a target that is the
            // base itself.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Two steps: the task's exports directory must lie under the repository, and the token
     * directory under that exports directory. A token of ".." resolves to exports itself and is
     * rejected.
     */
    private static boolean isExportDirectory(String repositoryPath,
            String taskName, String exportDir) {
        String exportsBase = new StringBuffer().append(repositoryPath)
                .append(File.separator).append(taskName)
                .append(File.separator).append("exports")
                .append(File.separator).toString();
        return isInsideDirectory(repositoryPath + File.separator, exportsBase)
                && isInsideDirectory(exportsBase, exportDir);
    }

    /**
     * Reads a whole file as UTF-8. On I/O failure it returns "<path> read error : <message>"
     * instead of throwing, and callers place that text directly into errmsg.
     */
    private String readFileAsString(String file_name) {
        BufferedInputStream bin = null;
        ByteArrayOutputStream bout = null;
        String returnV = "";
        try {
            bin = new BufferedInputStream(new FileInputStream(file_name));
            bout = new ByteArrayOutputStream();
            byte[] tmp_bytes = new byte[2048];
            int c = 0;
            while ((c = bin.read(tmp_bytes)) != -1) {
                bout.write(tmp_bytes, 0, c);
            }
            returnV = new String(bout.toByteArray(), "UTF-8");
        } catch (IOException e) {
            String msg = new StringBuffer().append(file_name).append(
                    " read error : ").append(e.getMessage()).toString();
            svgApiLog.error(msg, e);
            returnV = msg;
        } finally {
            try {
                if (bin != null)
                    bin.close();
            } catch (IOException e1) {
            }
            try {
                if (bout != null)
                    bout.close();
            } catch (IOException e1) {
            }
        }
        return returnV;
    }

    /**
     * Reads and parses a whole UTF-8 file as a JSON object. A missing file, malformed JSON or a
     * top-level array all produce an object holding only a "parser error" entry, so callers never
     * receive null.
     */
    private JSONObject readJsonFile(String file_name) {
        BufferedInputStream bin = null;
        ByteArrayOutputStream bout = null;
        JSONObject returnV = new JSONObject();
        try {
            bin = new BufferedInputStream(new FileInputStream(file_name));
            bout = new ByteArrayOutputStream();
            byte[] tmp_bytes = new byte[2048];
            int c = 0;
            while ((c = bin.read(tmp_bytes)) != -1) {
                bout.write(tmp_bytes, 0, c);
            }
            String response = new String(bout.toByteArray(), "UTF-8");
            JSONParser p1 = new JSONParser();
            returnV = (JSONObject) p1.parse(response);
        } catch (Exception e) {
            String msg = new StringBuffer().append(file_name).append(
                    " read error : ").append(e.getMessage()).toString();
            returnV.put("parser error", msg);
            svgApiLog.error(msg, e);
        } finally {
            try {
                if (bin != null)
                    bin.close();
            } catch (IOException e1) {
            }
            try {
                if (bout != null)
                    bout.close();
            } catch (IOException e1) {
            }
        }
        return returnV;
    }
}
