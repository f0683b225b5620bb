/*
 * Relays an SVG report viewer's HTTP calls to a scheduler server over TCP and passes the
 * scheduler's replies back to the browser. The constructor fixes a function name, and service()
 * checks it by prefix to pick one handler. Each handler reads the token and JSON, checks the
 * session and picks a scheduler. It then sends one typed request on a fresh socket and writes back
 * JSON, an SVG page or a streamed file, gzipped when the client accepts it. newFrame picks a
 * scheduler without a token; every later call needs a token whose second part names the scheduler.
 * Monitoring getters report the function, parameters, timing and thread.
 */
package oz.framework.svgviewer;

import com.forcs.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.message.OZFrameworkConst;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.log.LogData;
import oz.framework.log.OZLogManager;
import oz.framework.monitor.MonitoredService;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestSVGViewer;
import oz.scheduler.cp.message.OZSCHDResponseSVGViewer;
import oz.server.ResourceManager;
import oz.util.StreamCopier;
import oz.util.StringSplitter;
import oz.util.StringUtil;
import oz.util.SystemInfoReporter;
import oz.util.URLEncodeUtil;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 * Holds per-call state (functionName, serviceParameterString, startTime), so an instance serves
 * one function name; readRequestBody overwrites serviceParameterString each time it runs.
 */
public class SvgViewerService implements OZFrameworkConst, MonitoredService {
	private static final OZLog logger =
		OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".SVGViewrService");
	private static String jsonContentType = "application/json; charset=utf-8";
	private static String charset = "UTF-8";
	/**
	 * Separates the two parts of the viewer token. Part 0 is forwarded to the scheduler, and part
	 * 1 is handed to findScheduler to choose which scheduler to contact.
	 */
	private static String tokenSeparator = "@SEP@";
	/**
	 * Query parameter carrying the viewer token on every call after newFrame.
	 */
	private static String tokenParamName = "token";
	/**
	 * The export and print file downloads send a second token under these names; both are
	 * forwarded through setExportToken.
	 */
	private static String exportTokenParamName = "exporttoken";
	private static String printTokenParamName = "printtoken";
	/**
	 * jsonErrorPrefix, errMsgPrefix and one of the suffixes wrap an error code and message into
	 * the JSON error body. With code 5 and message "x" the result is
	 * {"token":"","errcode":5,"errmsg":"x","info":null}.
	 */
	private String jsonErrorPrefix = "{\"token\":\"\",\"errcode\":";
	private String errMsgPrefix = ",\"errmsg\":\"";
	private String jsonErrorSuffix = "\",\"info\":null}";

	/**
	 * Shorter error-body prefix, used where no "token" field is expected. getPage closes it with
	 * errorSuffix, and the check calls close it with a "complete":false tail.
	 */
	private String errCodePrefix = "{\"errcode\":";
	private String errorSuffix = "\"}";

	ResourceManager resourceManager;
	/**
	 * Only its prefix matters: service, getFunctionType and serviceCodeOf all test startsWith, so
	 * "getPageX" is handled as getPage.
	 */
	public String functionName;
	public HttpServlet httpServlet;
	public HttpServletRequest httpRequest = null;
	/**
	 * Set from outside through setStartTime and only read back by getStartTime; nothing here
	 * measures time.
	 */
	long startTime = 0;
	public String clientIP = null;
	/**
	 * Last decoded request parameters, written by readRequestBody as a side effect and exposed to
	 * monitoring by getServiceParameterString.
	 */
	public String serviceParameterString;
	private int serviceStatus;
	private LogData recentLogData;
	private String errorMsg;
	private int errorCode = -1905;
	private String errorStackTrace;

	/**
	 * s is stored as the function name that service() dispatches on. The ResourceManager singleton
	 * is cached for the handlers' scheduler lookups.
	 */
	public SvgViewerService(String s) {
		functionName = s;
		this.resourceManager = ResourceManager.getInstance();
	}

	/**
	 * Tests prefixes in a fixed order and runs the first match. A name matching none of them
	 * writes nothing, so the response is left as the container leaves it.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		logger.debug("Function Type [" + getFunctionType() + "]");
		if (functionName.startsWith("newFrame")) { 		//신규 조회 호출
			handleNewFrame(request, response);
		} else if (functionName.startsWith("checkStatus")) {	//페이지 처리 상태 확인
			handleCheckStatus(request, response);
		} else if (functionName.startsWith("getPage")) {		//페이지 렌더링 요청
			handleGetPage(request, response);
		} else if (functionName.startsWith("requestExport")) { //서버 Export 요청
			handleRequestExport(request, response);
		} else if (functionName.startsWith("checkExport")) { //서버 Export 상태 확인
			handleCheckExport(request, response);
		} else if (functionName.startsWith("getExport")) { //서버 Export 파일 수신
			handleGetExport(request, response);
		}else if (functionName.startsWith("requestPrint")) { //서버 Print 요청
			handleRequestPrint(request, response);
		} else if (functionName.startsWith("checkPrint")) { //서버 Print 상태 확인
			handleCheckPrint(request, response);
		} else if (functionName.startsWith("getPrint")) { //서버 Print 파일 수신
			handleGetPrint(request, response);
		}
	}

	/**
	 * Normalises the function name to its matched prefix for logging, using the same order as
	 * service(). An unmatched name is returned unchanged.
	 */
	public String getFunctionType() {
		if (functionName.startsWith("newFrame")) {
			return "newFrame";
		} else if (functionName.startsWith("checkStatus")) {
			return "checkStatus";
		} else if (functionName.startsWith("getPage")) {
			return "getPage";
		} else if (functionName.startsWith("requestExport")) {
			return "requestExport";
		} else if (functionName.startsWith("checkExport")) {
			return "checkExport";
		} else if (functionName.startsWith("getExport")) {
			return "getExport";
		} else if (functionName.startsWith("requestPrint")) {
			return "requestPrint";
		} else if (functionName.startsWith("checkPrint")) {
			return "checkPrint";
		} else if (functionName.startsWith("getPrint")) {
			return "getPrint";
		} else {
			return functionName;
		}
	}

	/**
	 * Decodes URL-encoded text. On Java 1.4 or later it calls URLDecoder.decode(str, "UTF-8")
	 * through reflection; on older runtimes it uses the one-argument form, which takes the
	 * platform default charset.
	 */
	public String urlDecode(String str) {
		String result = "";

		try {
			if (SystemInfoReporter.getJavaVersion() >= 1.4) {
				Class[] ARGTYPE = new Class[] { String.class, String.class };
				Object[] ARGOBJECT = new Object[]{str, charset};
				Class decoder = Class.forName("java.net.URLDecoder");
				result = (String) decoder.getMethod("decode", ARGTYPE).invoke(decoder, ARGOBJECT);
			} else {
				result = URLDecoder.decode(str);
			}
		} catch(Exception e) {
			// Any decode failure, such as a malformed %-sequence, is logged and the raw input
			// returned, so callers never get an exception from here.
			result = str;
			logger.error(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Builds the request's JSON string: the raw POST body when it has content, otherwise the "q"
	 * query parameter. Both are URL-decoded, and an I/O failure becomes a SvgViewerException with
	 * the restful IO error code.
	 */
	private String readRequestBody(HttpServletRequest request, String functionTypeName) throws SvgViewerException {
		BufferedReader reader = null;
		String requestPostBody = "";
		StringBuffer sb = new StringBuffer();

		try {
			ServletInputStream is = request.getInputStream();

			if (is != null) {
				// The InputStreamReader has no charset, so the body's bytes are turned into chars
				// with the platform default; only the later URL decoding applies UTF-8.
				reader = new BufferedReader(new InputStreamReader(is));
				char[] buffer = new char[128];
				int readCharacters = -1;
				// read returns -1 at end of stream, so the loop stops there; it would also stop on
				// a 0-char read, though a reader with a non-empty buffer does not return 0.
				while ((readCharacters = reader.read(buffer)) > 0) {
					sb.append(buffer, 0, readCharacters);
				}
			}
		} catch (IOException e) {
			throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_IOERROR, e.getMessage());
		} finally {
		    if (reader != null) {
		    	try {
				    reader.close();
		    	} catch (IOException e) {
		    		throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_IOERROR, e.getMessage());
		    	}
		    }
		}

		requestPostBody = sb.toString();

		// Empty bodies skip decoding, so a POST with no body falls through to the "q" parameter
		// check below.
		if (!StringUtil.isEmpty(requestPostBody)) {
			requestPostBody = urlDecode(requestPostBody);
		}

		logger.debug(functionTypeName + " post : " + requestPostBody);

		if (StringUtil.isEmpty(requestPostBody)) {
			// A missing "q" gives "", which every handler calling this then rejects as "JSON Value
			// does not exist."
			requestPostBody =  request.getParameter("q") != null ? urlDecode(request.getParameter("q")) : "";
			logger.debug(functionTypeName + " get : " + requestPostBody);
		}

		// Stores the decoded string for monitoring even when it is empty.
		serviceParameterString = requestPostBody;
		return requestPostBody;
	}

	/**
	 * Wraps the channel constructor. Because the return sits in finally, any exception thrown by
	 * the constructor is discarded and null is returned instead.
	 */
	private SCHDTCPChannel createChannel(String ip, int port) {
		SCHDTCPChannel channel = null;

		try {
			channel = new SCHDTCPChannel(ip, port);
		} finally {
			return channel;
		}
	}

	/**
	 * The string is encoded as UTF-8 before optional compression, so callers must set
	 * Content-Length from the returned array, not from body.length().
	 */
	private byte[] encodeTextBody(HttpServletRequest request, HttpServletResponse response, String body) throws IOException {
		byte[] tBody = body.getBytes(charset);

		return gzipIfAccepted(request, response, tBody);
	}

	/**
	 * Compresses the body with GZIP when the request's Accept-Encoding contains "gzip", and sets
	 * the matching Content-Encoding header. Otherwise the bytes are returned untouched.
	 */
	private byte[] gzipIfAccepted(HttpServletRequest request, HttpServletResponse response, byte[] body) throws IOException {
		String r = request.getHeader("Accept-Encoding");
		boolean acceptGzip = false;

		// A plain substring test, so a header like "deflate, gzip;q=0" also counts as accepting
		// gzip.
		if (r != null && r.indexOf("gzip") > -1) {
			response.setHeader("Content-Encoding", "gzip");
			acceptGzip = true;
		}

		// gout.close() must come before toByteArray so the GZIP trailer is flushed into baos;
		// reading the array earlier gives a truncated stream.
		if (body != null && acceptGzip) {
			logger.debug("GZIP data compression.");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gout = new GZIPOutputStream(baos);
			gout.write(body);
			gout.close();
			body = baos.toByteArray();
			baos.close();
		}

		return body;
	}

	private String detectBrowser(String userAgent) {
		String agent = "";

		// "MSIE 5.5" must be tested before the plain "MSIE" match, which would also match it.
		// Trident catches IE versions whose agent string lacks "MSIE". Any other agent, or none,
		// gives "".
		if (userAgent == null) {
			return agent;
		} else if (userAgent.indexOf("MSIE 5.5") > -1) {
			agent = "MSIE 5.5";
		}else if (userAgent.indexOf("MSIE") > -1 || userAgent.indexOf("Trident") > -1) {
			agent = "MSIE";
		}

		return agent;
	}

	/**
	 * Maps a file extension to a MIME type, ignoring case, so "PDF" and "pdf" both give
	 * application/pdf. An unknown extension gives "", which the caller still passes to
	 * setContentType.
	 */
	private String contentTypeFor(String ext) {
		String contentType = "";

		if (ext.equalsIgnoreCase("HTML")) {
			contentType = "text/html";
		} else if (ext.equalsIgnoreCase("MHT")) {
			contentType = "text/html";
		} else if (ext.equalsIgnoreCase("PDF")) {
			contentType = "application/pdf";
		} else if (ext.equalsIgnoreCase("DOC")) {
			contentType = "application/doc";
		} else if (ext.equalsIgnoreCase("PPT")) {
			contentType = "application/ppt";
		} else if (ext.equalsIgnoreCase("XLS")) {
			contentType = "application/excel";
		} else if (ext.equalsIgnoreCase("HWP")) {
			contentType = "application/hwp";
		} else if (ext.equalsIgnoreCase("TIF")) {
			contentType = "image/tiff";
		} else if (ext.equalsIgnoreCase("CSV")) {
			contentType = "text/plain";
		} else if (ext.equalsIgnoreCase("TXT")) {
			contentType = "text/plain";
		} else if (ext.equalsIgnoreCase("JPG")) {
			contentType = "image/jpeg";
		} else if (ext.equalsIgnoreCase("GIF")) {
			contentType = "image/gif";
		} else if (ext.equalsIgnoreCase("PNG")) {
			contentType = "image/png";
		} else if (ext.equalsIgnoreCase("SVG")) {
			contentType = "image/svg+xml";
		} else if (ext.equalsIgnoreCase("xlsx")) {
			contentType = "application/xlsx";
		} else if (ext.equalsIgnoreCase("zip")) {
			contentType = "application/zip";
		}

		return contentType;
	}

	/**
	 * Writes an error JSON string as UTF-8 and closes the stream. It sets no content type or
	 * length, and any exception while writing is dropped.
	 */
	private void writeJsonResponse(HttpServletResponse response, String result) {
		try {

			byte[] buffer = result.getBytes(charset);
			System.out.println(new String(buffer, "utf-8"));

			OutputStream os = response.getOutputStream();
			os.write(buffer, 0, buffer.length);
			os.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Enforces the configured session keys. An empty key list disables the check. A missing
	 * HttpSession, or a session holding none of the keys, raises SVGVIEWER_SESSIONKEY_NOT_FOUND.
	 */
	private void checkSession(HttpServletRequest request) throws SvgViewerException {
		String[] sessionKeys = ResourceManager.getInstance().getSecurityPolicyManagerEx().sessionKeys;

		if (sessionKeys.length == 0) {
	    	logger.debug("Session does not check.");
	    	return;
	    }

	    // getSession(false) avoids creating a new session, so a request without one fails the
	    // check instead of passing with an empty session.
	    HttpSession session = request.getSession(false);

	    if (session != null) {
	    	// the check passes as soon as any one of the configured keys is present in the session
	    	for (int i = 0; i < sessionKeys.length && session.getAttribute(sessionKeys[i]) == null; i++) {
	    		// The throw fires only when the last key is also null. With keys {"a","b"}, where
	    		// only "b" is set, i becomes 1, the loop condition fails on "b", and the check
	    		// passes.
	    		if (i == sessionKeys.length - 1) {
	    			String errMsg = "Session key [" + sessionKeys[i] + "] is null.";
	    			logger.error(errMsg);
	    			throw new SvgViewerException(OZErrorCode.SVGVIEWER_SESSIONKEY_NOT_FOUND, errMsg);
	    		}
	    	}
	    	logger.debug("session check is successed.");
	    } else {
	    	String errMsg = "session is null.";
			logger.error(errMsg);
			throw new SvgViewerException(OZErrorCode.SVGVIEWER_SESSIONKEY_NOT_FOUND, errMsg);
	    }
	}

	private String[] splitToken(String token) throws SvgViewerException {
		String[] tokenSplit = StringSplitter.split(token, tokenSeparator);

		if (tokenSplit == null || tokenSplit.length < 2) {
			throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value is invalid.");
		}

		return tokenSplit;
	}

	/**
	 * Opens a new report view. It requires a non-empty JSON body and a valid session, picks a
	 * scheduler, sends the JSON with the scheduler's namespace as alias, and relays the
	 * scheduler's JSON reply.
	 */
	private void handleNewFrame(HttpServletRequest request, HttpServletResponse response) {

		SvgViewerManager svgMgr = resourceManager.getSVGViewerManager();
		String returnJson = "";

		try {
			String requestPostBody = readRequestBody(request, "newFrame");

			// newFrame needs no token, so the body is the only input validated before the session
			// check.
			if (StringUtil.isEmpty(requestPostBody)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(request);

			// newFrame has no token yet, so it takes the scheduler from requireScheduler. Every
			// later call routes by part 1 of the token.
			SchedulerEntry.Entry schdInfo = svgMgr.getSchedulers().requireScheduler();
			SCHDTCPChannel schedulerChannel = createChannel(schdInfo.host, schdInfo.port);
			Socket socket = schedulerChannel.connect();

			OZSCHDRequestSVGViewer reqLTA = new OZSCHDRequestSVGViewer();
			// Each handler sends its own type value, from 110 here to 118 in getPrint, and the
			// scheduler branches on it. Reusing one elsewhere would route the request to another
			// operation.
			reqLTA.setType(110);
			reqLTA.setAlias(schdInfo.namespace);
			reqLTA.setJsonString(requestPostBody);

			schedulerChannel.sendMessage(socket, reqLTA);

			OZSCHDResponseSVGViewer resLTA = (OZSCHDResponseSVGViewer) schedulerChannel.receiveMessage(socket);

			returnJson = resLTA.getJsonString();

			// The body is built before the headers so Content-Length matches the gzipped length
			// when compression is applied.
			byte[] body = encodeTextBody(request, response, returnJson);
			response.setContentType(jsonContentType);
			response.setContentLength(body.length);

			OutputStream os = response.getOutputStream();
			os.write(body, 0, body.length);
			os.close();
		} catch(IOException e) {
			returnJson = jsonErrorPrefix + OZErrorCode.SVGVIEWER_GZIP_IOERROR + errMsgPrefix + e.getMessage() + jsonErrorSuffix;
			writeJsonResponse(response, returnJson);
			return;
		} catch(SchedulerException e) {
			returnJson = jsonErrorPrefix + OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR + errMsgPrefix + e.getMessage() + jsonErrorSuffix;
			writeJsonResponse(response, returnJson);
			return;
		} catch(SvgViewerException e) {
			returnJson = jsonErrorPrefix + e.code + errMsgPrefix + e.getMessage() + jsonErrorSuffix;
			writeJsonResponse(response, returnJson);
			return;
		}finally {
			logger.debug("newFrmae return value=" + returnJson);
		}
	}

	/**
	 * Polls a view's processing status. It requires the token and JSON, routes by token part 1,
	 * sends token part 0 with the JSON, and relays the scheduler's status JSON.
	 */
	private void handleCheckStatus(HttpServletRequest request, HttpServletResponse response) {
		SvgViewerManager svgMgr = resourceManager.getSVGViewerManager();
		String returnJson = "";

		try {
			String token = request.getParameter(tokenParamName);
			logger.debug("token:" + token);

			// The body is read before the token is checked, so serviceParameterString is recorded
			// even for requests rejected for a missing token.
			String requestPostBody = readRequestBody(request, "checkStatus");

			if (StringUtil.isEmpty(token)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if (StringUtil.isEmpty(requestPostBody)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(request);
			String[] tokenSplit = splitToken(token);
			SchedulerEntry.Entry schdInfo = svgMgr.getSchedulers().findScheduler(tokenSplit[1]);
			SCHDTCPChannel schedulerChannel = createChannel(schdInfo.host, schdInfo.port);
			// The status polls in this handler and checkPrint pass 5000 to connect; the other
			// handlers use the no-argument form.
			Socket socket = schedulerChannel.connect(5000);

			OZSCHDRequestSVGViewer reqLTA = new OZSCHDRequestSVGViewer();
			reqLTA.setType(111);
			reqLTA.setToken(tokenSplit[0]);
			reqLTA.setJsonString(requestPostBody);

			schedulerChannel.sendMessage(socket, reqLTA);

			OZSCHDResponseSVGViewer resLTA = (OZSCHDResponseSVGViewer) schedulerChannel.receiveMessage(socket);

			returnJson = resLTA.getJsonString();

			byte[] body = encodeTextBody(request, response, returnJson);
			response.setContentType(jsonContentType);
			response.setContentLength(body.length);

			OutputStream os = response.getOutputStream();
			os.write(body, 0 , body.length);
			os.close();
		} catch(IOException e) {
			// Error replies here repeat the fields of a normal status reply with null or false
			// values, so the client can read them through the same field names as a real status.
			returnJson = "{\"docinfo\":null,\"complete\":false,\"doc_init\":null,\"doc_end\":null,\"paperinfo\":null," + "\"errcode\":" + OZErrorCode.SVGVIEWER_GZIP_IOERROR + errMsgPrefix + e.getMessage() + "\",\"total_complete\":false,\"frame_end\":null}";
			writeJsonResponse(response, returnJson);
			return;
		} catch(SchedulerException e) {
			returnJson = "{\"docinfo\":null,\"complete\":false,\"doc_init\":null,\"doc_end\":null,\"paperinfo\":null,"+ "\"errcode\":" + OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR + errMsgPrefix + e.getMessage() + "\",\"total_complete\":false,\"frame_end\":null}";
			writeJsonResponse(response, returnJson);
			return;
		} catch(SvgViewerException e) {
			returnJson = "{\"docinfo\":null,\"complete\":false,\"doc_init\":null,\"doc_end\":null,\"paperinfo\":null,"+ "\"errcode\":" + e.code + errMsgPrefix + e.getMessage() + "\",\"total_complete\":false,\"frame_end\":null}";
			writeJsonResponse(response, returnJson);
			return;
		}finally {
			logger.debug("checkStatus return value=" + returnJson);
		}
	}

	/**
	 * Fetches one rendered page. On success the body is the SVG text, served as image/svg+xml and
	 * gzipped when accepted; on failure the reply is a short errcode/errmsg JSON.
	 */
	private void handleGetPage(HttpServletRequest request, HttpServletResponse response) {
		SvgViewerManager svgMgr = resourceManager.getSVGViewerManager();
		String returnValue = "";
		boolean isSVG = false;
		byte[] messageDat = null;

		try {
			String token = request.getParameter(tokenParamName);
			logger.debug("token:" + token);

			String requestPostBody = readRequestBody(request, "getPage");

			if (StringUtil.isEmpty(token)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if (StringUtil.isEmpty(requestPostBody)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(request);
			String[] tokenSplit = splitToken(token);
			SchedulerEntry.Entry schdInfo = svgMgr.getSchedulers().findScheduler(tokenSplit[1]);
			SCHDTCPChannel schedulerChannel = createChannel(schdInfo.host, schdInfo.port);

			Socket socket = schedulerChannel.connect();

			OZSCHDRequestSVGViewer req = new OZSCHDRequestSVGViewer();
			req.setType(112);
			req.setToken(tokenSplit[0]);
			req.setJsonString(requestPostBody);

			schedulerChannel.sendMessage(socket, req);

			OZSCHDResponseSVGViewer resLTA = (OZSCHDResponseSVGViewer) schedulerChannel.receiveMessage(socket);

			// The result flag and the SVG text arrive together. When the flag is not "true", the
			// SVG field carries error text instead of markup.
			String isResult = resLTA.getResult();
			returnValue = resLTA.getSVG();

			if (!isResult.equalsIgnoreCase("true")) {
				// An error text equal to the decimal string of SVGVIEWER_PAGE_EXPIRED is reported
				// as that code. Any other text is passed on as the message under the scheduler
				// network error code.
				if (returnValue.equalsIgnoreCase(String.valueOf(OZErrorCode.SVGVIEWER_PAGE_EXPIRED))) {
					logger.error("getPage Error :Report has expired.");
					throw new SvgViewerException(OZErrorCode.SVGVIEWER_PAGE_EXPIRED, "Report has expired.");
				} else {
					logger.error("getPage Error :" + returnValue);
					throw new SvgViewerException(OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR, returnValue);
				}
			} else {

				messageDat = encodeTextBody(request, response, returnValue);
				isSVG = true;
				response.setContentType("image/svg+xml; charset=utf-8");
				response.setContentLength(messageDat.length);

				OutputStream os = response.getOutputStream();
				os.write(messageDat, 0, messageDat.length);
				os.close();

			}
		} catch(IOException e) {
			returnValue = errCodePrefix + OZErrorCode.SVGVIEWER_GZIP_IOERROR + errMsgPrefix + e.getMessage() + errorSuffix;
			writeJsonResponse(response, returnValue);
			return;
		} catch(SchedulerException e) {
			returnValue = errCodePrefix + OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR + errMsgPrefix + e.getMessage() + errorSuffix;
			writeJsonResponse(response, returnValue);
			return;
		} catch(SvgViewerException e) {
			returnValue = errCodePrefix + e.code + errMsgPrefix + e.getMessage() + errorSuffix;
			writeJsonResponse(response, returnValue);
			return;
		}finally {
			// isSVG is set only after messageDat is assigned, so the size is logged only when the
			// page was actually encoded.
			if (isSVG) {
				logger.debug("svg size = " + messageDat.length);
			} else {
				logger.debug("getPage return value=" + returnValue);
			}
		}
	}

	/**
	 * Starts a server-side export for the view. It has the same validation and routing as
	 * checkStatus, but its errors are closed with errorSuffix, so the body has no "info" field.
	 */
	private void handleRequestExport(HttpServletRequest request, HttpServletResponse response) {
		SvgViewerManager svgMgr = resourceManager.getSVGViewerManager();
		String returnJson = "";

		try {		
			String token = request.getParameter(tokenParamName);
			logger.debug("token:" + token);

			String requestPostBody = readRequestBody(request, "requestExport");

			if (StringUtil.isEmpty(token)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if (StringUtil.isEmpty(requestPostBody)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(request);
			String[] tokenSplit = splitToken(token);
			SchedulerEntry.Entry schdInfo = svgMgr.getSchedulers().findScheduler(tokenSplit[1]);
			SCHDTCPChannel schedulerChannel = createChannel(schdInfo.host, schdInfo.port);
			Socket socket = schedulerChannel.connect();

			OZSCHDRequestSVGViewer reqLTA = new OZSCHDRequestSVGViewer();
			reqLTA.setType(113);
			reqLTA.setToken(tokenSplit[0]);
			reqLTA.setJsonString(requestPostBody);

			schedulerChannel.sendMessage(socket, reqLTA);

			OZSCHDResponseSVGViewer resLTA = (OZSCHDResponseSVGViewer) schedulerChannel.receiveMessage(socket);

			returnJson = resLTA.getJsonString();

			byte[] body = encodeTextBody(request, response, returnJson);
			response.setContentType(jsonContentType);
			response.setContentLength(body.length);

			OutputStream os = response.getOutputStream();
			os.write(body, 0, body.length);
			os.close();
		} catch(IOException e) {
			returnJson = jsonErrorPrefix + OZErrorCode.SVGVIEWER_GZIP_IOERROR + errMsgPrefix + e.getMessage() + errorSuffix;
			writeJsonResponse(response, returnJson);
			return;
		} catch(SchedulerException e) {
			returnJson = jsonErrorPrefix + OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR + errMsgPrefix + e.getMessage() + errorSuffix;
			writeJsonResponse(response, returnJson);
			return;
		} catch(SvgViewerException e) {
			returnJson = jsonErrorPrefix + e.code + errMsgPrefix + e.getMessage() + errorSuffix;
			writeJsonResponse(response, returnJson);
			return;
		}finally {
			logger.debug("requestExport return value=" + returnJson);
		}
	}

	/**
	 * Polls an export's progress. It relays the scheduler's JSON, and on failure returns errcode
	 * and errmsg plus "complete":false so the client stops treating the export as done.
	 */
	private void handleCheckExport(HttpServletRequest request, HttpServletResponse response) {
		SvgViewerManager svgMgr = resourceManager.getSVGViewerManager();
		String returnJson = "";

		try {
			String token = request.getParameter(tokenParamName);
			logger.debug("token:" + token);

			String requestPostBody = readRequestBody(request, "checkExport");

			if (StringUtil.isEmpty(token)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if (StringUtil.isEmpty(requestPostBody)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(request);
			String[] tokenSplit = splitToken(token);
			SchedulerEntry.Entry schdInfo = svgMgr.getSchedulers().findScheduler(tokenSplit[1]);
			SCHDTCPChannel schedulerChannel = createChannel(schdInfo.host, schdInfo.port);
			Socket socket = schedulerChannel.connect();

			OZSCHDRequestSVGViewer reqLTA = new OZSCHDRequestSVGViewer();
			reqLTA.setType(114);
			reqLTA.setToken(tokenSplit[0]);
			reqLTA.setJsonString(requestPostBody);

			schedulerChannel.sendMessage(socket, reqLTA);

			OZSCHDResponseSVGViewer resLTA = (OZSCHDResponseSVGViewer) schedulerChannel.receiveMessage(socket);

			returnJson = resLTA.getJsonString();

			byte[] body = encodeTextBody(request, response, returnJson);
			response.setContentType(jsonContentType);
			response.setContentLength(body.length);

			OutputStream os = response.getOutputStream();
			os.write(body, 0, body.length);
			os.close();
		} catch(IOException e) {
			returnJson = errCodePrefix + OZErrorCode.SVGVIEWER_GZIP_IOERROR + errMsgPrefix + e.getMessage() + "\",\"complete\":false}";
			writeJsonResponse(response, returnJson);
			return;
		} catch(SchedulerException e) {
			returnJson = errCodePrefix + OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR + errMsgPrefix + e.getMessage() + "\",\"complete\":false}";
			writeJsonResponse(response, returnJson);
			return;
		} catch(SvgViewerException e) {
			returnJson = errCodePrefix + e.code + errMsgPrefix + e.getMessage() + "\",\"complete\":false}";
			writeJsonResponse(response, returnJson);
			return;
		}finally {
			logger.debug("checkExport return value=" + returnJson);
		}
	}

	/**
	 * Streams a finished export file to the browser. The body is not read; the request is built
	 * from the token and exporttoken parameters. Every failure, including validation, ends in an
	 * HTTP 404 rather than a JSON body.
	 */
	private void handleGetExport(HttpServletRequest request, HttpServletResponse response) {
		SvgViewerManager svgMgr = resourceManager.getSVGViewerManager();
		OZDataInputStream netIs = null;
		Socket socket = null;

		try {
			String token = request.getParameter(tokenParamName);
			String exportToken = request.getParameter(exportTokenParamName);
			logger.debug("token:" + token);
			logger.debug("export token:" + exportToken);

			if(StringUtil.isEmpty(token)){
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if (StringUtil.isEmpty(exportToken)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Export token Value does not exist.");
			}

			checkSession(request);
			String[] tokenSplit = splitToken(token);
			SchedulerEntry.Entry schdInfo = svgMgr.getSchedulers().findScheduler(tokenSplit[1]);
			SCHDTCPChannel schedulerChannel = createChannel(schdInfo.host, schdInfo.port);
			socket = schedulerChannel.connect();

			OZSCHDRequestSVGViewer req = new OZSCHDRequestSVGViewer();
			req.setType(115);
			req.setToken(tokenSplit[0]);
			req.setExportToken(exportToken);

			schedulerChannel.sendMessage(socket, req);

			// receiveMessageNotClose leaves the socket open so the file bytes that follow the
			// response header can still be read from its stream; the finally block below closes
			// both.
			OZSCHDResponseSVGViewer resLTA = (OZSCHDResponseSVGViewer) schedulerChannel.receiveMessageNotClose(socket);

			netIs = resLTA.getInputStream();
			int fileLength = 0;

			try {
				// The stream starts with a 4-byte length. On failure that many bytes hold a UTF-8
				// error message; on success the length is only logged against the copied count.
				fileLength = netIs.readInt();
				String isResult = resLTA.getResult();
				String fileName = resLTA.getExportFileName();
				byte[] messageDat = null;

				if (!isResult.equalsIgnoreCase("true")) {
					messageDat = new byte[fileLength];

					int l = 0;
					// read may return fewer bytes than asked, so the offset advances until
					// fileLength bytes are collected.
					while(l < fileLength) {
						l += netIs.read(messageDat, l, fileLength-l);
					}
					logger.error("getExport Error :" + new String(messageDat, "UTF-8"));
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
				} else {
					logger.debug("fileName =" + fileName);
					String userAgent = request.getHeader("user-agent");
					String disposition = "attachment";

					// Lowercases the extension. For "Report.PDF", lastIndexOf gives 6, so lastDot
					// is 7, ext is "PDF" and the name becomes "Report.pdf". A name with no dot
					// makes substring(0, -1) throw, which the outer catch turns into a 404.
					int lastDot =  fileName.lastIndexOf(".") + 1;
					String ext = fileName.substring(lastDot);
					fileName = fileName.substring(0, lastDot - 1) + "." + ext.toLowerCase();
					String contentType = "";
					String ext2 = ext.toLowerCase();

					contentType = contentTypeFor(ext);
					String browser = detectBrowser(userAgent);

					// IE can open MHT files as message/rfc822. Other browsers get the file renamed
					// to .html, keeping the text/html type that contentTypeFor gave.
					if (ext2.equalsIgnoreCase("MHT")) {
						if (browser.indexOf("MSIE") == -1){
							fileName = StringUtil.replace(fileName, ".mht", ".html");
						} else {
							contentType = "message/rfc822";
						}
					} 

					response.setContentType(contentType);							

					// IE variants get a URL-encoded name. "MSIE 5.5" is tested first because it
					// also contains "MSIE", and its header omits the attachment keyword.
					if (browser.indexOf("MSIE 5.5") > -1) {
						fileName = URLEncodeUtil.encode(fileName, charset);
						response.setHeader("Content-Disposition", "filename=" + fileName + ";");
					} else if (browser.indexOf("MSIE") > -1) {
						fileName = URLEncodeUtil.encode(fileName, charset);
						response.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
					} else {
						// Other browsers get the UTF-8 bytes of the name re-read as ISO-8859-1, so
						// a Latin-1 header writer sends the original UTF-8 bytes unchanged.
						fileName = new String(fileName.getBytes(charset), "8859_1");
						response.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
					}

					// StreamCopier copies the rest of the socket stream directly to the response
					// without buffering the whole file; no Content-Length is set.
					OutputStream os = response.getOutputStream();
					int writeCount = StreamCopier.copy(netIs, os);

					logger.debug("write Item size = " + writeCount + ", source size = " + fileLength);
					os.close();
				}
			} finally {
				// The input stream is closed before the socket. The socket is closed only when a
				// stream was obtained, and inside the stream's try.
				if (netIs != null) {
					try {
						netIs.close();
						logger.debug("Closed a input-stream.");
						if (socket != null) {
							try {
								socket.close();
								logger.debug("Released Socket");
							} catch (IOException e) {
								logger.warn("Fail to close socket.", e);
							}
						}
					} catch (IOException e) {
						logger.warn("Fail to close a inpu-stream.", e);
					}
				}
			}
		} catch(Exception e) {
			logger.error("getExport Error :" + e.getMessage());
			try {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}catch(IOException e1){}
		}
	}

	/**
	 * Starts a server-side print job. It mirrors requestExport, sending the token and JSON and
	 * relaying the scheduler's JSON or an error body closed with errorSuffix.
	 */
	private void handleRequestPrint(HttpServletRequest request, HttpServletResponse response) {
		SvgViewerManager svgMgr = resourceManager.getSVGViewerManager();
		String returnJson = "";

		try {		
			String token = request.getParameter(tokenParamName);
			logger.debug("token:" + token);

			String requestPostBody = readRequestBody(request, "requestPrint");

			if (StringUtil.isEmpty(token)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if (StringUtil.isEmpty(requestPostBody)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(request);
			String[] tokenSplit = splitToken(token);
			SchedulerEntry.Entry schdInfo = svgMgr.getSchedulers().findScheduler(tokenSplit[1]);
			SCHDTCPChannel schedulerChannel = createChannel(schdInfo.host, schdInfo.port);
			Socket socket = schedulerChannel.connect();

			OZSCHDRequestSVGViewer reqLTA = new OZSCHDRequestSVGViewer();
			reqLTA.setType(116);
			reqLTA.setToken(tokenSplit[0]);
			reqLTA.setJsonString(requestPostBody);

			schedulerChannel.sendMessage(socket, reqLTA);

			OZSCHDResponseSVGViewer resLTA = (OZSCHDResponseSVGViewer) schedulerChannel.receiveMessage(socket);

			returnJson = resLTA.getJsonString();

			byte[] body = encodeTextBody(request, response, returnJson);
			response.setContentType(jsonContentType);
			response.setContentLength(body.length);

			OutputStream os = response.getOutputStream();
			os.write(body, 0, body.length);
			os.close();
		} catch(IOException e) {
			returnJson = jsonErrorPrefix + OZErrorCode.SVGVIEWER_GZIP_IOERROR + errMsgPrefix + e.getMessage() + errorSuffix;
			writeJsonResponse(response, returnJson);
			return;
		} catch(SchedulerException e) {
			returnJson = jsonErrorPrefix + OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR + errMsgPrefix + e.getMessage() + errorSuffix;
			writeJsonResponse(response, returnJson);
			return;
		} catch(SvgViewerException e) {
			returnJson = jsonErrorPrefix + e.code + errMsgPrefix + e.getMessage() + errorSuffix;
			writeJsonResponse(response, returnJson);
			return;
		}finally {
			logger.debug("requestPrint return value=" + returnJson);
		}
	}


	/**
	 * Polls a print job's progress. It mirrors checkExport, including the "complete":false error
	 * tail and the connect(5000) call used by checkStatus.
	 */
	private void handleCheckPrint(HttpServletRequest request, HttpServletResponse response) {
		SvgViewerManager svgMgr = resourceManager.getSVGViewerManager();
		String returnJson = "";

		try {
			String token = request.getParameter(tokenParamName);
			logger.debug("token:" + token);

			String requestPostBody = readRequestBody(request, "checkPrint");

			if (StringUtil.isEmpty(token)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if (StringUtil.isEmpty(requestPostBody)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOJSONVALUE, "JSON Value does not exist.");
			}

			checkSession(request);
			String[] tokenSplit = splitToken(token);
			SchedulerEntry.Entry schdInfo = svgMgr.getSchedulers().findScheduler(tokenSplit[1]);
			SCHDTCPChannel schedulerChannel = createChannel(schdInfo.host, schdInfo.port);
			Socket socket = schedulerChannel.connect(5000);

			OZSCHDRequestSVGViewer reqLTA = new OZSCHDRequestSVGViewer();
			reqLTA.setType(117);
			reqLTA.setToken(tokenSplit[0]);
			reqLTA.setJsonString(requestPostBody);

			schedulerChannel.sendMessage(socket, reqLTA);

			OZSCHDResponseSVGViewer resLTA = (OZSCHDResponseSVGViewer) schedulerChannel.receiveMessage(socket);

			returnJson = resLTA.getJsonString();

			byte[] body = encodeTextBody(request, response, returnJson);
			response.setContentType(jsonContentType);
			response.setContentLength(body.length);

			OutputStream os = response.getOutputStream();
			os.write(body, 0, body.length);
			os.close();
		} catch(IOException e) {
			returnJson = errCodePrefix + OZErrorCode.SVGVIEWER_GZIP_IOERROR + errMsgPrefix + e.getMessage() + "\",\"complete\":false}";
			writeJsonResponse(response, returnJson);
			return;
		} catch(SchedulerException e) {
			returnJson = errCodePrefix + OZErrorCode.SVGVIEWER_SCHEDUlER_NETWORK_IOERROR + errMsgPrefix + e.getMessage() + "\",\"complete\":false}";
			writeJsonResponse(response, returnJson);
			return;
		} catch(SvgViewerException e) {
			returnJson = errCodePrefix + e.code + errMsgPrefix + e.getMessage() + "\",\"complete\":false}";
			writeJsonResponse(response, returnJson);
			return;
		}finally {
			logger.debug("checkPrint return value=" + returnJson);
		}
	}

	/**
	 * Streams the finished print output. It follows the same socket, length-prefix and cleanup
	 * flow as getExport, but always serves the file inline as application/pdf, whatever its
	 * extension.
	 */
	private void handleGetPrint(HttpServletRequest request, HttpServletResponse response) {
		SvgViewerManager svgMgr = resourceManager.getSVGViewerManager();
		OZDataInputStream netIs = null;
		Socket socket = null;

		try {
			String token = request.getParameter(tokenParamName);
			String printToken = request.getParameter(printTokenParamName);
			logger.debug("token:" + token);
			logger.debug("print token:" + printToken);

			if(StringUtil.isEmpty(token)){
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Token Value does not exist.");
			}

			if (StringUtil.isEmpty(printToken)) {
				throw new SvgViewerException(OZErrorCode.SVGVIEWER_RESTFUL_NOTOKENVALUE, "Export token Value does not exist.");
			}

			checkSession(request);
			String[] tokenSplit = splitToken(token);
			SchedulerEntry.Entry schdInfo = svgMgr.getSchedulers().findScheduler(tokenSplit[1]);
			SCHDTCPChannel schedulerChannel = createChannel(schdInfo.host, schdInfo.port);
			socket = schedulerChannel.connect();

			OZSCHDRequestSVGViewer req = new OZSCHDRequestSVGViewer();
			req.setType(118);
			req.setToken(tokenSplit[0]);
			req.setExportToken(printToken);

			schedulerChannel.sendMessage(socket, req);

			OZSCHDResponseSVGViewer resLTA = (OZSCHDResponseSVGViewer) schedulerChannel.receiveMessageNotClose(socket);

			netIs = resLTA.getInputStream();
			int fileLength = 0;

			try {
				fileLength = netIs.readInt();
				String isResult = resLTA.getResult();
				String fileName = resLTA.getExportFileName();
				byte[] messageDat = null;

				if (!isResult.equalsIgnoreCase("true")) {
					messageDat = new byte[fileLength];

					int l = 0;
					while(l < fileLength) {
						l += netIs.read(messageDat, l, fileLength-l);
					}
					logger.error("getExport Error :" + new String(messageDat, "UTF-8"));
					response.sendError(HttpServletResponse.SC_NOT_FOUND);
				} else {
					logger.debug("fileName =" + fileName);
					String userAgent = request.getHeader("user-agent");
					// Inline disposition with a fixed PDF type lets the browser show the document
					// instead of saving it.
					String disposition = "inline";
					String contentType = "application/pdf";
					
					int lastDot =  fileName.lastIndexOf(".") + 1;
					String ext = fileName.substring(lastDot);
					fileName = fileName.substring(0, lastDot - 1) + "." + ext.toLowerCase();

					String browser = detectBrowser(userAgent);

					response.setContentType(contentType);

					// Unlike getExport, the name is URL-encoded for every browser. The three
					// header branches differ only in that MSIE 5.5 omits the disposition keyword.
					fileName = URLEncodeUtil.encode(fileName, charset);

					if (browser.indexOf("MSIE 5.5") > -1) {
						response.setHeader("Content-Disposition", "filename=" + fileName + ";");
					} else if (browser.indexOf("MSIE") > -1) {
						response.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
					} else {
						response.setHeader("Content-Disposition", disposition + "; filename=" + fileName + ";");
					}

					OutputStream os = response.getOutputStream();
					int writeCount = StreamCopier.copy(netIs, os);

					logger.debug("write Item size = " + writeCount + ", source size = " + fileLength);
					os.close();
				}
			} finally {
				if (netIs != null) {
					try {
						netIs.close();
						logger.debug("Closed a input-stream.");
						if (socket != null) {
							try {
								socket.close();
								logger.debug("Released Socket");
							} catch (IOException e) {
								logger.warn("Fail to close socket.", e);
							}
						}
					} catch (IOException e) {
						logger.warn("Fail to close a inpu-stream.", e);
					}
				}
			}
		} catch(Exception e) {
			logger.error("getPrint Error :" + e.getMessage());
			try {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}catch(IOException e1){}
		}
	}

	/**
	 * Maps a function-name prefix to the monitoring service code, from 1901 for newFrame to 1909
	 * for getPrint. It uses the same prefix order as service(), and gives -1 for null, empty or
	 * unmatched names.
	 */
	public int serviceCodeOf(String funcName) {
		if ((funcName != null) && (!"".equals(funcName))){
			if (funcName.startsWith("newFrame")) {
				return 1901;
			} else if (funcName.startsWith("checkStatus")) {
				return 1902;
			} else if (funcName.startsWith("getPage")) {
				return 1903;
			} else if (funcName.startsWith("requestExport")) {
				return 1904;
			} else if (funcName.startsWith("checkExport")) {
				return 1905;
			} else if (funcName.startsWith("getExport")) {
				return 1906;
			} else if (funcName.startsWith("requestPrint")) {
				return 1907;
			} else if (funcName.startsWith("checkPrint")) {
				return 1908;
			} else if (funcName.startsWith("getPrint")) {
				return 1909;
			} else {
				return -1;
			}
		} else {
			return -1;
		}
	}

	public HttpServlet getHttpServlet() {
		return httpServlet;
	}

	public HttpServletRequest getHttpRequest() {
		return httpRequest;
	}

	/**
	 * No user is tracked for these calls, so monitoring always sees an empty name.
	 */
	public String getUser() {
		return "";
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getClientIP() {
		return clientIP;
	}

	/**
	 * Derived from functionName on every call rather than stored, so it always follows the
	 * dispatch prefix.
	 */
	public int getServiceCode() {
		return serviceCodeOf(functionName);
	}

	/**
	 * Null until readRequestBody has run. getExport and getPrint never call it, so for them this
	 * stays null.
	 */
	public String getServiceParameterString() {
		return serviceParameterString;
	}

	public int getServiceStatus() {
		return serviceStatus;
	}

	public String getDBSessionIDList() {
		return "";
	}

	public void setRecentLogData(LogData data) {
		recentLogData = data;
	}

	public LogData getRecentLogData() {
		return recentLogData;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorStackTrace() {
		return errorStackTrace;
	}

	/**
	 * Reports the thread calling this getter, which is the servicing thread only when monitoring
	 * queries it during service().
	 */
	public String getThreadName() {
		return Thread.currentThread().getName();
	}

	public String getDBConns() {
		return "";
	}
}
