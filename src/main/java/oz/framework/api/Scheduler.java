/*
 * Resolves the host name once, at construction, and keeps the address with the port.
 */
package oz.framework.api;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oz.scheduler.SchedulerException;

/**
 * The address of one scheduler.
 */
public class Scheduler {
	private InetAddress address;
	private int port;

	public Scheduler(String host, int port) throws SchedulerException {
		try {
			// An unresolvable host becomes SchedulerException code 20702000, whose message
			// Helper.msg starts with "[20702000] ".
			this.address = InetAddress.getByName(host);
			this.port = port;
		} catch (UnknownHostException e) {
			throw new SchedulerException(20702000, "Unknown scheduler host : " + host);
		}
	}
}
