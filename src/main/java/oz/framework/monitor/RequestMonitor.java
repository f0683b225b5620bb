/*
 * Keeps one shared list of the running requests, stamping each with its start time as it is
 * registered.
 */
package oz.framework.monitor;

import java.util.Vector;

/**
 * The requests that are running now.
 */
public class RequestMonitor {
	private static RequestMonitor instance = new RequestMonitor();

	private Vector services = new Vector();

	public static RequestMonitor getInstance() {
		return instance;
	}

	public void register(MonitoredService service) {
		// The start time is set before the service enters the list, so every listed service
		// already has it; unregister finds the service by equals.
		service.setStartTime(System.currentTimeMillis());
		services.addElement(service);
	}

	public void unregister(MonitoredService service) {
		services.removeElement(service);
	}
}
