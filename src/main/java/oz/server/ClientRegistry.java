package oz.server;

import oz.system2.ClientCounts;

/**
 * Client devices registered with this server, by platform.
 */
public class ClientRegistry {
	private static int iosCount = 0;
	private static int androidCount = 0;
	private static int winRtCount = 0;

	public static synchronized ClientCounts getClientCounts() {
		return new ClientCounts(iosCount, androidCount, winRtCount);
	}
}
