package com.bravoria.clearquest.cqjni;

/**
 * Processor count, read by the native proxy library; CQBaseObject calls it first to learn whether
 * that library is loaded already.
 */
public class CPUCount {
    public static native int getCPUCount();
}
