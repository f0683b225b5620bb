package com.forcs.util;

import java.util.Hashtable;

/**
 * One binary semaphore per name.
 */
public class OZSemaphore {
	private static Hashtable semaphores = new Hashtable();

	private boolean taken = false;

	public static synchronized OZSemaphore getInstance(String name) {
		OZSemaphore semaphore = (OZSemaphore) semaphores.get(name);
		if (semaphore == null) {
			semaphore = new OZSemaphore();
			semaphores.put(name, semaphore);
		}
		return semaphore;
	}

	/** Waits until no other holder has it, then takes it. */
	public synchronized void acquire() {
		while (taken) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		taken = true;
	}

	public synchronized void release() {
		taken = false;
		notifyAll();
	}
}
