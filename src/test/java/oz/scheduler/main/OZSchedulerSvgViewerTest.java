/*
 * Tests the scheduler's SVG viewer requests against a real scheduler that is started once in a
 * temporary folder and reached over its TCP channel. The tests cover new frames, status polling,
 * page SVG, exports, prints, an outside viewer process under a time out, and repository cleanup.
 * start creates the scheduler and a three-line report file that all tests share. call and json
 * send one request and read its reply, and download keeps the socket open to read the raw file
 * bytes that follow the reply. Most tests begin with newFrame, because every later request names
 * the task that a finished frame returns.
 */
package oz.scheduler.main;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Category;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.framework.cp.io.OZDataInputStream;
import oz.scheduler.cp.client.SCHDTCPChannel;
import oz.scheduler.cp.message.OZSCHDRequestSVGViewer;
import oz.scheduler.cp.message.OZSCHDResponseSVGViewer;
import oz.scheduler.svgviewer.SvgViewerCleanTask;

/** The SVG viewer requests 110-118, sent through SCHDTCPChannel to a running scheduler. */
class OZSchedulerSvgViewerTest {
	/**
	 * Static, so every test shares this one folder, which holds the scheduler's settings, its
	 * repository and the report.
	 */
	@TempDir
	static Path dir;
	static ServerSocket server;
	static String report;

	@BeforeAll
	static void start() throws Exception {
		// The false argument writes TaskHoliday=false into the scheduler's settings.
		server = TestScheduler.start(dir.toFile(), false);
		// Keeps the report's plain path; each JSON body that embeds it must double its
		// backslashes.
		report = dir.resolve("report.txt").toString();
		Files.write(dir.resolve("report.txt"), "page one\npage two\npage three\n".getBytes("UTF-8"));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/**
	 * A type 110 request carries the alias ns1 instead of a token, because a new frame has no task
	 * yet. Types 115 and 118 take the third argument as the export token, and every other type
	 * takes it as the JSON string.
	 */
	static OZSCHDResponseSVGViewer call(int type, String token, String json) throws Exception {
		OZSCHDRequestSVGViewer request = new OZSCHDRequestSVGViewer();
		request.setType(type);
		if (type == 110) {
			request.setAlias("ns1");
		} else {
			request.setToken(token);
		}
		if (type == 115 || type == 118) {
			request.setExportToken(json);
		} else {
			request.setJsonString(json);
		}
		return (OZSCHDResponseSVGViewer) TestScheduler.send(server.getLocalPort(), request);
	}

	/**
	 * Used for the types whose reply the tests read as JSON; a 112 reply is read through getSVG
	 * instead.
	 */
	static JSONObject json(int type, String token, String json) throws Exception {
		return (JSONObject) new JSONParser().parse(call(type, token, json).getJsonString());
	}

	/** @return the task part of a new frame's token, once its pages are written (checkStatus polled as the browser does) */
	static String newFrame(String reportName) throws Exception {
		// Doubling backslashes keeps a path valid inside the JSON string: C:\r becomes C:\\r.
		JSONObject frame = json(110, null, "{\"param\":[\"connection.reportname\",\"" + reportName.replace("\\", "\\\\") + "\"]}");
		assertEquals(0L, frame.get("errcode"), String.valueOf(frame.get("errmsg")));
		String token = (String) frame.get("token");
		assertTrue(token.endsWith("@SEP@ns1"), token);
		// The token is the task, then @SEP@, then the alias, so abc@SEP@ns1 gives the task abc.
		String task = token.substring(0, token.indexOf("@SEP@"));
		assertEquals(Boolean.TRUE, waitComplete(111, task, null).get("total_complete"));
		return task;
	}

	/**
	 * Polls a check request (111, 114, 117) until it completes; returns the last reply. An error is
	 * polled through too: until the task's thread makes the export folder, a check answers 27000008.
	 */
	static JSONObject waitComplete(int type, String task, String token) throws Exception {
		// The loop tries at most 100 times, 100 ms apart, which is about ten seconds. It returns
		// the last reply even if that reply never completed, so callers must assert the flag
		// themselves.
		JSONObject status = null;
		for (int i = 0; i < 100; i++) {
			// Type 111 sends the browser's STATUS body and is judged by total_complete; types 114
			// and 117 send the export or print token and are judged by complete.
			status = json(type, task, type == 111 ? TestScheduler.STATUS : "{\"token\":\"" + token + "\"}");
			if (Boolean.TRUE.equals(status.get(type == 111 ? "total_complete" : "complete"))) break;
			Thread.sleep(100);
		}
		return status;
	}

	/** Sends a file request (115, 118); returns its file bytes. */
	static byte[] download(int type, String task, String token, String[] fileName) throws Exception {
		// receiveMessageNotClose is needed because the file bytes follow the reply on the same
		// socket and are read through the response's stream; the finally block closes the socket
		// even when reading fails.
		OZSCHDRequestSVGViewer request = new OZSCHDRequestSVGViewer();
		request.setType(type);
		request.setToken(task);
		request.setExportToken(token);
		SCHDTCPChannel channel = new SCHDTCPChannel("127.0.0.1", server.getLocalPort());
		Socket socket = channel.connect();
		channel.sendMessage(socket, request);
		OZSCHDResponseSVGViewer response = (OZSCHDResponseSVGViewer) channel.receiveMessageNotClose(socket);
		try {
			OZDataInputStream in = response.getInputStream();
			// The bytes are length-prefixed: an int count, then exactly that many bytes, read with
			// readFully.
			byte[] content = new byte[in.readInt()];
			in.readFully(content);
			// The one-element array works as an out parameter, so a test can check the result and
			// the file name together, for example true:export.txt.
			fileName[0] = response.getResult() + ":" + response.getExportFileName();
			return content;
		} finally {
			socket.close();
		}
	}

	@Test
	void newFrameStatusAndPage() throws Exception {
		String task = newFrame(report);

		JSONObject status = json(111, task, TestScheduler.STATUS);
		JSONObject doc = (JSONObject) ((JSONArray) status.get("docinfo")).get(0);
		assertEquals(Boolean.TRUE, doc.get("init"));
		assertEquals(Boolean.TRUE, doc.get("complete"));
		// Three pages match the three lines of the report written in start.
		assertEquals(3L, doc.get("pagecnt"));
		assertEquals(1, ((JSONArray) doc.get("paperinfo")).size());
		assertEquals(Boolean.TRUE, status.get("total_complete"));
		assertNotNull(status.get("frame_end"));

		// Asking for pagenum 2 returns the text page two, so pages are numbered from 1.
		OZSCHDResponseSVGViewer page = call(112, task, "{\"docindex\":0,\"pagenum\":2}");
		assertEquals("true", page.getResult());
		assertTrue(page.getSVG().startsWith("<svg") && page.getSVG().contains("page two"), page.getSVG());
	}

	@Test
	void newFrameOfMissingReport() throws Exception {
		JSONObject frame = json(110, null, "{\"param\":[\"connection.reportname\",\"no-such-report.txt\"]}");
		assertEquals(20705001L, frame.get("errcode"));
		assertTrue(((String) frame.get("errmsg")).contains("no-such-report.txt"));
	}

	@Test
	void unknownTaskOrToken() throws Exception {
		// An unknown task sent as a status check (111) answers 20705002, while a page request
		// (112) reports 27000008 in its SVG field with result false.
		assertEquals(20705002L, json(111, "nosuchtask", "{\"docinfo\":[]}").get("errcode"));
		OZSCHDResponseSVGViewer page = call(112, "nosuchtask", "{\"pagenum\":1}");
		assertEquals("false", page.getResult());
		assertEquals("27000008", page.getSVG());
		// a name that leaves the repository is no task either
		assertEquals("27000008", call(112, "..", "{\"pagenum\":1}").getSVG());

		String task = newFrame(report);
		// A check for an export token the task never issued is refused with 27000008, and so is a
		// token of .. that would leave the task folder.
		assertEquals(27000008L, json(114, task, "{\"token\":\"nosuchexport\"}").get("errcode"));
		assertEquals(27000008L, json(117, task, "{\"token\":\"..\"}").get("errcode"));
		String[] name = new String[1];
		// The download of an unknown export token reports the result false and an empty file name.
		download(115, task, "nosuchexport", name);
		assertEquals("false:", name[0]);
	}

	@Test
	void exportOneFileThenSeveralAsZip() throws Exception {
		String task = newFrame(report);
		// a single key and value pair is passed on too
		String token = (String) json(113, task, "{\"docindex\":0,\"param\":[\"export.format\",\"txt\"]}").get("token");
		assertEquals(Boolean.TRUE, waitComplete(114, task, token).get("complete"));
		String[] name = new String[1];
		byte[] file = download(115, task, token, name);
		assertEquals("true:export.txt", name[0]);
		assertEquals("page one\npage two\npage three\n", new String(file, "UTF-8"));

		// Asking for two formats with pdf/svg yields a zip named after the export token, whose
		// entries take the name sales from export.filename plus each format's extension.
		token = (String) json(113, task,
				"{\"docindex\":0,\"param\":[\"export.format\",\"pdf/svg\",\"export.filename\",\"sales\"]}").get("token");
		assertEquals(Boolean.TRUE, waitComplete(114, task, token).get("complete"));
		file = download(115, task, token, name);
		assertEquals("true:" + token + ".zip", name[0]);
		// Collects the zip's entry names so that the assertion below can check both the names and
		// their count of two.
		Vector entries = new Vector();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(file))) {
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				entries.add(e.getName());
			}
		}
		assertTrue(entries.contains("sales.pdf") && entries.contains("sales.svg") && entries.size() == 2, entries.toString());

		// a file whose name has no dot is delivered with the others
		Files.write(new File(PropertiesManager.getSVGViewerRepositoryPath(), task + "/exports/" + token + "/README").toPath(), new byte[1]);
		// The export folder now holds a third file whose name has no extension, and the reply is
		// still the zip named after the token.
		download(115, task, token, name);
		assertEquals("true:" + token + ".zip", name[0]);
	}

	@Test
	void printReturnsPdf() throws Exception {
		String task = newFrame(report);
		// The print.filename value bill becomes the downloaded name bill.pdf.
		String token = (String) json(116, task, "{\"docindex\":0,\"param\":[\"print.filename\",\"bill\"]}").get("token");
		assertEquals(Boolean.TRUE, waitComplete(117, task, token).get("complete"));
		String[] name = new String[1];
		byte[] file = download(118, task, token, name);
		assertEquals("true:bill.pdf", name[0]);
		assertTrue(new String(file, "ISO-8859-1").startsWith("%PDF-"));
		// A print request for a task that does not exist is refused with 27000008.
		assertEquals(27000008L, json(116, "nosuchtask", "{}").get("errcode"));
	}

	@Test
	void viewerProcessUnderATimeOut() throws Exception {
		// an outside viewer (ActiveX): its pages write more to the error stream than a pipe holds,
		// and its new frames run past the time out of one minute
		File viewer = dir.resolve("ozcViewer.exe").toFile();
		// The script reads the file named by its second argument and splits its ^OZSEP^-joined
		// parameters onto separate lines. For a newframe command it sleeps for 100 seconds.
		// Otherwise it writes 300000 bytes to the error stream, writes an SVG file named tmp.svg
		// into the export path taken from the parameters, and prints the lines the scheduler reads
		// back.
		Files.write(viewer.toPath(), """
				#!/bin/sh
				f=$(echo "$2" | tr -d '"')
				p=$(sed 's/\\^OZSEP\\^/\\n/g' "$f")
				case "$p" in *command=newframe*) exec sleep 100;; esac
				head -c 300000 /dev/zero >&2
				d=$(printf '%s\n' "$p" | sed -n 's/^html5svgviewer.exportpath=//p')
				echo '<svg>from the process</svg>' > "${d}tmp.svg"
				printf 'oz printer\\ngetpage\\n0\\n/oz printer\\n'
				""".getBytes("UTF-8"));
		viewer.setExecutable(true);
		Path props = dir.resolve("activex.properties");
		// ViewerDir points at the temporary folder that holds the script named ozcViewer.exe.
		Files.write(props, ("ViewerType=ActiveX\nViewerDir=" + dir.toString().replace('\\', '/') + "\nViewerTimeout=1\n").getBytes("UTF-8"));
		PropertiesManager.load(props.toString());
		try {
			// Creates the task folder that the page request below names, so the request reaches
			// the viewer process.
			new File(PropertiesManager.getSVGViewerRepositoryPath(), "processtask").mkdirs();
			// Failing after 30 seconds catches a hang, such as a scheduler that stops while the
			// process fills its error stream.
			OZSCHDResponseSVGViewer page = assertTimeoutPreemptively(Duration.ofSeconds(30),
					() -> call(112, "processtask", "{\"pagenum\":1}"));
			assertEquals("<svg>from the process</svg>", page.getSVG().trim());

			// the time out is answered as the frame's error
			JSONObject frame = assertTimeoutPreemptively(Duration.ofSeconds(90),
					() -> json(110, null, "{\"param\":[\"connection.reportname\",\"" + report.replace("\\", "\\\\") + "\"]}"));
			assertEquals(20705001L, frame.get("errcode"));
		} finally {
			// Restores the Applet viewer and a zero time out, because PropertiesManager's loaded
			// settings carry over to the tests that run after this one.
			Files.write(props, "ViewerType=Applet\nViewerTimeout=0\n".getBytes("UTF-8"));
			PropertiesManager.load(props.toString());
		}
	}

	@Test
	void repositoryCleanRemovesOnlyExpiredTasks() throws Exception {
		File repo = new File(PropertiesManager.getSVGViewerRepositoryPath());
		File expired = new File(repo, "expired");
		File fresh = new File(repo, "fresh");
		new File(expired, "docs").mkdirs();
		fresh.mkdirs();
		// Sets expired 61 minutes in the past, while TestScheduler's settings give a clean time of
		// 60; fresh keeps its current time.
		expired.setLastModified(System.currentTimeMillis() - 61 * 60000L);
		// as the scheduler's timer runs it
		new SvgViewerCleanTask(Category.getInstance("test")).run();
		assertFalse(expired.exists());
		assertTrue(fresh.exists());
	}
}
