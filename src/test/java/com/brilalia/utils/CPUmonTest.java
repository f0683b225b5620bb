/*
 * Checks that CPUmon reports this process's pid. After a 300 ms busy loop, the usage it reports,
 * parsed in the default locale, must lie above 0 and at most 100.
 */
package com.brilalia.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.text.DecimalFormat;

import org.junit.jupiter.api.Test;

import oz.server.stress.CpuMonitor;

class CPUmonTest {

	@Test
	void processIdAndUsageSinceTheLastReading() throws Exception {
		CpuMonitor monitor = new CPUmon();
		assertEquals(ProcessHandle.current().pid(), monitor.getPid());
		long until = System.currentTimeMillis() + 300;
		double sink = 0;
		while (System.currentTimeMillis() < until) sink += Math.sqrt(sink + 1);
		double usage = new DecimalFormat().parse(monitor.getCPUUsage()).doubleValue();
		// sink is put in the message so the busy loop has a result that is used.
		assertTrue(usage > 0 && usage <= 100, "usage " + usage + " " + sink);
	}
}
