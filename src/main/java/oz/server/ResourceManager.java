package oz.server;

import oz.framework.log.OZLogManager;
import oz.framework.policy.SecurityPolicyManagerEx;
import oz.framework.svgviewer.SvgViewerManager;

/**
 * The managers of the web service, set up once by OZServlet.init.
 */
public class ResourceManager {
	private static ResourceManager instance = new ResourceManager();

	private SvgViewerManager svgViewerManager;
	private SecurityPolicyManagerEx securityPolicyManagerEx = new SecurityPolicyManagerEx(new String[0]);
	private OZLogManager logManager;

	public static ResourceManager getInstance() {
		return instance;
	}

	/**
	 * @param svgViewerPath the SVG viewer properties file, one namespace per scheduler
	 * @param sessionKeys the session keys; empty turns the session check off
	 * @param logManager the log manager of the service
	 */
	public synchronized void init(String svgViewerPath, String[] sessionKeys, OZLogManager logManager)
			throws ServerException {
		this.svgViewerManager = new SvgViewerManager(svgViewerPath);
		this.securityPolicyManagerEx = new SecurityPolicyManagerEx(sessionKeys);
		this.logManager = logManager;
	}

	public SvgViewerManager getSVGViewerManager() {
		return svgViewerManager;
	}

	public SecurityPolicyManagerEx getSecurityPolicyManagerEx() {
		return securityPolicyManagerEx;
	}

	public OZLogManager getLogManager() {
		return logManager;
	}
}
