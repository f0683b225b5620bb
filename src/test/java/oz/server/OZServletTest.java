/*
 * Tests the servlet's SVG viewer functions over HTTP, running the servlet in embedded Jetty in
 * front of a scheduler that the test starts. The namespaces ns1 and ns2 both point at that one
 * scheduler. Helpers build queries with URL-encoded tokens and poll the check functions, 100 tries
 * 100 ms apart, until a reply sets a given flag. Each test opens its own frame with newFrame and
 * then drives pages, exports, prints, gzip replies, error codes and the namespace rotation through
 * web.call.
 */
package oz.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.main.TestScheduler;

/** The nine SVG viewer functions over HTTP, with a scheduler started by the test. */
class OZServletTest {
	@TempDir
	static Path dir;
	static ServerSocket scheduler;
	static TestWeb web;
	static String report;

	@BeforeAll
	static void start() throws Exception {
		// The false argument leaves task holidays off for this scheduler.
		scheduler = TestScheduler.start(dir.toFile(), false);
		int port = scheduler.getLocalPort();
		Path props = dir.resolve("svgviewer.properties");
		Files.write(props, ("ns1.scheduler_ip=127.0.0.1\nns1.scheduler_port=" + port
				+ "\nns2.scheduler_ip=127.0.0.1\nns2.scheduler_port=" + port + "\n").getBytes("UTF-8"));
		Files.write(dir.resolve("report.txt"), "page one\npage two\npage three\n".getBytes("UTF-8"));
		// Escapes the path once here, since every newFrame body embeds it inside a JSON string.
		report = dir.resolve("report.txt").toString().replace("\\", "\\\\");
		// An empty session.keys value lets calls through without a login, unlike the userid key in
		// the session test.
		web = new TestWeb(props.toString(), "");
	}

	@AfterAll
	static void stop() throws Exception {
		web.jetty.stop();
		scheduler.close();
	}

	static JSONObject json(HttpResponse<byte[]> response) throws Exception {
		return (JSONObject) new JSONParser().parse(new String(response.body(), "UTF-8"));
	}

	static String query(String function, String token) throws Exception {
		// URL encoding keeps the token's @ characters intact in the query.
		return function + "&token=" + URLEncoder.encode(token, "UTF-8");
	}

	/** @return a new frame's token, once its pages are written (checkStatus polled as the browser does) */
	static String newFrame() throws Exception {
		JSONObject frame = json(web.call("newFrame", "{\"param\":[\"connection.reportname\",\"" + report + "\"]}"));
		assertEquals(0L, frame.get("errcode"), String.valueOf(frame.get("errmsg")));
		String token = (String) frame.get("token");
		poll(query("checkStatus", token), TestScheduler.STATUS, "total_complete");
		return token;
	}

	/** Calls a check function until its reply sets key to true. */
	static void poll(String check, String body, String key) throws Exception {
		for (int i = 0; i < 100; i++) {
			if (Boolean.TRUE.equals(json(web.call(check, body)).get(key))) {
				return;
			}
			Thread.sleep(100);
		}
		// Reaching this line means that none of the 100 replies set the key, so the test fails and
		// names the function and the key.
		fail(check + " not " + key);
	}

	/** Polls checkExport or checkPrint until complete; returns the download token. */
	static String waitFor(String check, String token, String request) throws Exception {
		// The check argument becomes the export.format value and the name is always sales; print
		// requests get the same body.
		String fileToken = (String) json(web.call(query(request, token), "{\"docindex\":0,\"param\":"
				+ "[\"export.format\",\"" + check + "\",\"export.filename\",\"sales\"]}")).get("token");
		String checkFunction = request.equals("requestExport") ? "checkExport" : "checkPrint";
		poll(query(checkFunction, token), "{\"token\":\"" + fileToken + "\"}", "complete");
		return fileToken;
	}

	@Test
	void newFrameStatusAndPage() throws Exception {
		String token = newFrame();
		JSONObject status = json(web.call(query("checkStatus", token), TestScheduler.STATUS));
		assertEquals(3L, ((JSONObject) ((JSONArray) status.get("docinfo")).get(0)).get("pagecnt"));

		HttpResponse<byte[]> page = web.call(query("getPage", token), "{\"docindex\":0,\"pagenum\":2}");
		// Spaces are removed so that charset=utf-8 matches with or without a space after the
		// semicolon.
		assertEquals("image/svg+xml;charset=utf-8", page.headers().firstValue("Content-Type").get().replace(" ", ""));
		assertTrue(new String(page.body(), "UTF-8").contains("page two"));
	}

	@Test
	void exportDownloadsAsAttachment() throws Exception {
		String token = newFrame();
		String exportToken = waitFor("txt", token, "requestExport");
		HttpResponse<byte[]> file = web.call(query("getExport", token) + "&exporttoken=" + exportToken, "");
		assertEquals("text/plain", file.headers().firstValue("Content-Type").get().split(";")[0]);
		// A single export is sent as an attachment named from export.filename, while a
		// multi-format export is a zip named after its export token.
		assertEquals("attachment; filename=sales.txt;", file.headers().firstValue("Content-Disposition").get());
		assertEquals("page one\npage two\npage three\n", new String(file.body(), "UTF-8"));

		exportToken = waitFor("pdf/txt", token, "requestExport");
		file = web.call(query("getExport", token) + "&exporttoken=" + exportToken, "");
		assertEquals("application/zip", file.headers().firstValue("Content-Type").get());
		assertEquals("attachment; filename=" + exportToken + ".zip;", file.headers().firstValue("Content-Disposition").get());
	}

	@Test
	void printDownloadsInlinePdf() throws Exception {
		String token = newFrame();
		String printToken = waitFor("pdf", token, "requestPrint");
		HttpResponse<byte[]> file = web.call(query("getPrint", token) + "&printtoken=" + printToken, "");
		assertEquals("application/pdf", file.headers().firstValue("Content-Type").get());
		// The print reply is inline and named print.pdf, even though the request body carried the
		// file name sales.
		assertEquals("inline; filename=print.pdf;", file.headers().firstValue("Content-Disposition").get());
		assertTrue(new String(file.body(), "ISO-8859-1").startsWith("%PDF-"));
	}

	@Test
	void gzipWhenAccepted() throws Exception {
		HttpResponse<byte[]> response = web.call("newFrame", "{\"param\":[\"connection.reportname\",\"" + report + "\"]}",
				"Accept-Encoding", "gzip");
		assertEquals("gzip", response.headers().firstValue("Content-Encoding").get());
		// Content-Length equals the compressed body's length, not the length of the JSON text.
		assertEquals(String.valueOf(response.body().length), response.headers().firstValue("Content-Length").get());
		String text = new String(new GZIPInputStream(new ByteArrayInputStream(response.body())).readAllBytes(), "UTF-8");
		assertTrue(text.contains("\"errcode\":0"), text);
	}

	@Test
	void errorReplies() throws Exception {
		// Without a token, getPage answers 27000006, and newFrame with an empty body answers
		// 27000003.
		assertEquals(27000006L, json(web.call("getPage", "{\"pagenum\":1}")).get("errcode"));
		assertEquals(27000003L, json(web.call("newFrame", "")).get("errcode"));
		// JSON the scheduler cannot read is answered as its error
		assertEquals(27000004L, json(web.call("newFrame", "{\"param\":")).get("errcode"));
		// An unknown namespace answers 27000001; a known namespace with an unknown task passes on
		// the scheduler's 27000008.
		assertEquals(27000001L, json(web.call(query("getPage", "task@SEP@nons"), "{\"pagenum\":1}")).get("errcode"));
		assertEquals(27000008L, json(web.call(query("getPage", "nosuch@SEP@ns1"), "{\"pagenum\":1}")).get("errcode"));
		// File downloads for an unknown task answer HTTP 404 instead of a JSON error.
		assertEquals(404, web.call(query("getExport", "nosuch@SEP@ns1") + "&exporttoken=x", "").statusCode());
		assertEquals(404, web.call(query("getPrint", "nosuch@SEP@ns1") + "&printtoken=x", "").statusCode());
	}

	@Test
	void newFramesTakeTheSchedulersInTurn() throws Exception {
		String first = newFrame();
		String second = newFrame();
		// The parts from @SEP@ onward are the namespaces, so two frames in a row are placed in
		// different ones.
		assertNotEquals(first.substring(first.indexOf("@SEP@")), second.substring(second.indexOf("@SEP@")));
		// each token leads back to the scheduler of its namespace
		assertTrue(new String(web.call(query("getPage", second), "{\"pagenum\":1}").body(), "UTF-8").contains("page one"));
	}
}
