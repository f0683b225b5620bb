package oz.scheduler.main;

/**
 * Monitor log mode, a sum of bits: 1 requests (REQ), 2 viewer runs (EXE), 4 task ends (END).
 */
public class MonitorSettings {
	public static int mode = 0;
}
