package oz.scheduler;

/**
 * The scheduler a task holiday request is meant for; the request only carries it.
 */
public class ServerInfo {
}
