/*
 * Serves one SVG viewer HTTP request by building a SvgViewerService from the query string, giving
 * it the client address, servlet and request, and running it while it is registered with the
 * RequestMonitor singleton.
 */
package oz.framework.svgviewer;

import com.forcs.log4oz.OZLog;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oz.framework.log.OZLogManager;
import oz.framework.monitor.RequestMonitor;
import oz.server.OZServlet;
import oz.version.OZSERVERFRAMEWORKVER;

public class SvgViewerHandler {
    private final static OZLog LOG = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.LOG_VERSION + ".SVGViewerHandler");

    /**
     * constructor
     */
    public SvgViewerHandler() {
    }

    public void handleRequest(OZServlet servletObj, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        LOG.info("Start Handing Message.");
        
        String query = request.getQueryString();
        SvgViewerService service = new SvgViewerService(query);
        service.clientIP = request.getRemoteAddr();
        service.httpServlet = servletObj;
        service.httpRequest = request;
        // Registering before the try means the finally unregisters only a registered service;
        // unregistering runs even when service() throws, though the closing log line is then
        // skipped.
        RequestMonitor.getInstance().register(service);
        try {
            service.service(request, response);
        } finally {
            if (service != null) {
                RequestMonitor.getInstance().unregister(service);
            }
        }
        LOG.info("End Handing Message.");
    }

}
