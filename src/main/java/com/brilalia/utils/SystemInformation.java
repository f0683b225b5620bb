package com.brilalia.utils;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

/**
 * Process id and process CPU time, read from the JDK's management beans.
 */
public class SystemInformation {

	public static int getProcessID() {
		return (int) ProcessHandle.current().pid();
	}

	public static CPUUsageSnapshot makeCPUUsageSnapshot() {
		OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
		long cpuTime = -1;
		if (os instanceof com.sun.management.OperatingSystemMXBean) {
			cpuTime = ((com.sun.management.OperatingSystemMXBean) os).getProcessCpuTime();
		}
		return new CPUUsageSnapshot(System.nanoTime(), cpuTime);
	}

	/**
	 * @return the CPU time used between the two snapshots as a fraction of the elapsed time over
	 *         all processors, or -1 when no time elapsed or the CPU time is unknown.
	 */
	public static double getProcessCPUUsage(CPUUsageSnapshot start, CPUUsageSnapshot end) {
		long elapsed = end.time - start.time;
		if (elapsed <= 0 || start.cpuTime < 0 || end.cpuTime < 0) {
			return -1;
		}
		return (double) (end.cpuTime - start.cpuTime) / elapsed / Runtime.getRuntime().availableProcessors();
	}
}
