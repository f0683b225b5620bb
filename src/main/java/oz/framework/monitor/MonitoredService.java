package oz.framework.monitor;

/**
 * A running request that RequestMonitor keeps while it runs.
 */
public interface MonitoredService {
	void setStartTime(long startTime);
}
