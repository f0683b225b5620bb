/*
 * Checks that the servlet, configured with the session key userid, refuses newFrame until the
 * session holds that key. The scheduler port comes from a socket that is opened and closed at
 * once, so nothing listens there. After /login puts userid into the session, the same call passes
 * the session check and answers 27000004, which is also the code the servlet gives for a scheduler
 * error.
 */
package oz.server;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Session keys, and a scheduler that is not running. */
class OZServletSessionTest {

	@Test
	void sessionCheckThenSchedulerDown(@TempDir Path dir) throws Exception {
		int closedPort;
		try (ServerSocket free = new ServerSocket(0)) {
			closedPort = free.getLocalPort();
		}
		Path props = dir.resolve("svgviewer.properties");
		Files.write(props, ("ns1.scheduler_ip=127.0.0.1\nns1.scheduler_port=" + closedPort + "\n").getBytes("UTF-8"));
		TestWeb web = new TestWeb(props.toString(), "userid");
		try {
			String body = "{\"param\":[\"connection.reportname\",\"r.txt\"]}";
			assertEquals(27000007L, errcode(web.call("newFrame", body)));
			// The client's cookie manager keeps the session cookie from /login, so the next call
			// carries that session.
			web.http.send(HttpRequest.newBuilder(URI.create(web.base + "/login")).build(), HttpResponse.BodyHandlers.discarding());
			assertEquals(27000004L, errcode(web.call("newFrame", body)));
		} finally {
			web.jetty.stop();
		}
	}

	static Object errcode(HttpResponse<byte[]> response) throws Exception {
		return ((JSONObject) new JSONParser().parse(new String(response.body(), "UTF-8"))).get("errcode");
	}
}
