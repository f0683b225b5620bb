package oz.server;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oz.framework.log.OZLogManager;
import oz.framework.svgviewer.SvgViewerHandler;
import oz.util.StringSplitter;
import oz.util.StringUtil;

/**
 * The web service: every GET and POST goes to the SVG viewer handler.
 *
 * Init parameters: svgviewer.properties (the SVG viewer properties file, a path in the web
 * application or on disk), session.keys (comma separated, empty for none), log.file.
 */
public class OZServlet extends HttpServlet {
	private SvgViewerHandler handler = new SvgViewerHandler();

	public void init() throws ServletException {
		try {
			OZLogManager logManager = null;
			String logFile = getInitParameter("log.file");
			if (!StringUtil.isEmpty(logFile)) {
				File parent = new File(logFile).getAbsoluteFile().getParentFile();
				parent.mkdirs();
				logManager = new OZLogManager(logFile);
			}
			String keys = getInitParameter("session.keys");
			String[] sessionKeys = StringUtil.isEmpty(keys) ? new String[0] : StringSplitter.split(keys, ",");
			for (int i = 0; i < sessionKeys.length; i++) {
				sessionKeys[i] = sessionKeys[i].trim();
			}
			ResourceManager.getInstance().init(realPath(getInitParameter("svgviewer.properties")), sessionKeys,
					logManager);
		} catch (IOException e) {
			throw new ServletException(e.getMessage(), e);
		} catch (ServerException e) {
			throw new ServletException(e.getMessage(), e);
		}
	}

	/** A path of the web application where it names a file there, else the path as given. */
	private String realPath(String path) {
		String real = getServletContext().getRealPath(path);
		return (real != null && new File(real).exists()) ? real : path;
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		handler.handleRequest(this, request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		handler.handleRequest(this, request, response);
	}
}
