package com.bravoria.clearquest.cqjni;

/**
 * Loaded by name in CQBaseObject; its class object is the lock of the hash code counter.
 */
public class CQJNIBaseObj {
}
