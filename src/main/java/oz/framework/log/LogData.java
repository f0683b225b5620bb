package oz.framework.log;

/**
 * The log record a monitored service wrote last; the services only hand it on.
 */
public class LogData {
}
