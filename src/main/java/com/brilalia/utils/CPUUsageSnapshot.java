package com.brilalia.utils;

/**
 * The process CPU time at one moment.
 */
public class CPUUsageSnapshot {
	/** Wall clock time of the reading, in nanoseconds. */
	public final long time;
	/** CPU time the process has used, in nanoseconds. */
	public final long cpuTime;

	public CPUUsageSnapshot(long time, long cpuTime) {
		this.time = time;
		this.cpuTime = cpuTime;
	}
}
