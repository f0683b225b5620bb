/*
 * Runs the servlet in embedded Jetty on a port the system picks, inside a session-enabled context,
 * with a /login servlet that stores userid in a new session. call posts a JSON body to /server,
 * with the function in the query string. The shared HttpClient keeps cookies between calls, so a
 * session started by /login carries over to later calls.
 */
package oz.server;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/** OZServlet in Jetty at /server, as web.xml maps it, and /login, which sets "userid" in the session. */
public class TestWeb {
	public Server jetty;
	public String base;
	/**
	 * The cookie manager keeps the session cookie, so later calls made through this client share
	 * one session.
	 */
	public HttpClient http = HttpClient.newBuilder().cookieHandler(new java.net.CookieManager()).build();

	public TestWeb(String svgViewerProperties, String sessionKeys) throws Exception {
		jetty = new Server(0);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ServletHolder holder = new ServletHolder(new OZServlet());
		holder.setInitParameter("svgviewer.properties", svgViewerProperties);
		holder.setInitParameter("session.keys", sessionKeys);
		// A positive init order makes the servlet initialize when Jetty starts, rather than on its
		// first request.
		holder.setInitOrder(1);
		context.addServlet(holder, "/server");
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				request.getSession(true).setAttribute("userid", "tester");
			}
		}), "/login");
		jetty.setHandler(context);
		jetty.start();
		// The real port is known only after start, because port 0 lets the system choose one at
		// bind time.
		base = "http://127.0.0.1:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	/** Calls the service as a browser's viewer does: the function in the query, the JSON as the body. */
	public HttpResponse<byte[]> call(String query, String body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + "/server?" + query))
				.header("Content-Type", "application/json")
				.POST(HttpRequest.BodyPublishers.ofString(body));
		// The extra headers come as name and value pairs, so an odd count throws an index error.
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}
}
