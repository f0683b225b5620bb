package oz.server.stress;

/**
 * Reports the process id and the CPU usage of this process.
 */
public interface CpuMonitor {
	int getPid();

	String getCPUUsage();
}
