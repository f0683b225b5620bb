package oz.scheduler.udl;

/**
 * A task whose runs are traced: its id and the mark of the step it is in.
 */
public interface OZExecuteTarget {
	String getTaskID();

	String getMarkType();
}
