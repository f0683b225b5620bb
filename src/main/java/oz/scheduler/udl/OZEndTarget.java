package oz.scheduler.udl;

/**
 * A task whose end is traced: how long it ran and its error message.
 */
public interface OZEndTarget {
	long getExecuteTime();

	String getErrorMsg();
}
