/*
 * Holds a single StringBuffer to which callers append task messages.
 */
package oz.scheduler.task;

public class TaskMessages {
	public StringBuffer messages = new StringBuffer();
}
