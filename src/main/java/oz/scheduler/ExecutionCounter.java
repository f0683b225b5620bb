package oz.scheduler;

import org.apache.log4j.Category;

import oz.scheduler.main.PropertiesManager;

/**
 * Counts the viewer runs in progress, bounded by the concurrent viewer count of the settings.
 */
public class ExecutionCounter {
	public int runningCount = 0;

	/** Waits for a free slot, then takes it. */
	public synchronized void acquire() {
		while (runningCount >= PropertiesManager.getConcurrentViewerCount()) {
			waitForRelease();
		}
		runningCount++;
	}

	/**
	 * Waits for a free slot while the used heap is over percent of the maximum heap, then takes
	 * it.
	 */
	public synchronized void acquireByMemory(Category logger, int percent) {
		while (runningCount >= PropertiesManager.getConcurrentViewerCount()
				|| (runningCount > 0 && usedMemoryPercent() > percent)) {
			logger.debug("Waiting for a viewer slot : running " + runningCount + ", memory "
					+ usedMemoryPercent() + "%");
			waitForRelease();
		}
		runningCount++;
	}

	public synchronized void release() {
		if (runningCount > 0) {
			runningCount--;
		}
		notifyAll();
	}

	private void waitForRelease() {
		try {
			wait(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static int usedMemoryPercent() {
		Runtime rt = Runtime.getRuntime();
		return (int) ((rt.totalMemory() - rt.freeMemory()) * 100 / rt.maxMemory());
	}
}
