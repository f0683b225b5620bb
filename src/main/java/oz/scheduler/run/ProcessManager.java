package oz.scheduler.run;

import java.util.Vector;

import oz.scheduler.ExecutionCounter;

/**
 * The viewer processes that are running, and the counter of viewer runs.
 */
public class ProcessManager {
	public static ExecutionCounter counter = new ExecutionCounter();

	private static Vector processes = new Vector();

	public static void register(Process process) {
		processes.addElement(process);
	}

	/**
	 * @return true only when the process was registered, so that one caller alone ends it.
	 */
	public static boolean unregister(Process process) {
		return process != null && processes.removeElement(process);
	}
}
