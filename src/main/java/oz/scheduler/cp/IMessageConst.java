package oz.scheduler.cp;

/**
 * Marks a message of the scheduler protocol.
 */
public interface IMessageConst {
}
