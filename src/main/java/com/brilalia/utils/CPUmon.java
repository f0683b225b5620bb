/*
 * Reports this process's CPU usage as a percent string, measured between the last successful
 * reading and now.
 */
package com.brilalia.utils;

import java.text.DecimalFormat;

import oz.server.stress.CpuMonitor;

public class CPUmon implements CpuMonitor
{

    private int m_PID;

    private CPUUsageSnapshot shotA;

    private DecimalFormat m_format;


    public CPUmon()
    {
        m_format = new DecimalFormat();
        m_format.setMaximumFractionDigits(1);
        m_PID = SystemInformation.getProcessID();

        shotA = SystemInformation.makeCPUUsageSnapshot();
    }

    public int getPid()
    {
        return m_PID;
    }

    public String getCPUUsage()
    {
        CPUUsageSnapshot snapshot = SystemInformation.makeCPUUsageSnapshot();
        double cpu = SystemInformation.getProcessCPUUsage(shotA, snapshot);
        // Negative readings return "-1.0" and keep the old baseline.
        if (cpu < 0) {
            return "-1.0";
        } else {
            // For example, a usage of 0.4567 becomes 45.67 and formats as "45.7" in the default
            // locale; the new snapshot then becomes the baseline.
            String ret = m_format.format(100 * cpu);
            shotA = snapshot;
            return ret;
        }
    }
}
