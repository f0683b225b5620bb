/*
 * Holds a scheduler's host, port and namespace in an inner Entry, which the pool returns to
 * callers, and tries to open a Scheduler connection for it at construction.
 */
package oz.framework.svgviewer;

import com.forcs.log4oz.OZLog;

import oz.framework.api.Scheduler;
import oz.framework.log.OZLogManager;
import oz.scheduler.SchedulerException;
import oz.version.OZSERVERFRAMEWORKVER;

public class SchedulerEntry {
    private final static OZLog LOG = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".Robin");

    public Entry scheduler = null;

    public SchedulerEntry(String host, int port, String namespace) {
        scheduler = new Entry(host, port, namespace);
    }

    public class Entry {
        public String host;
        public int port;

        public String namespace;

        private Scheduler connection = null;

        Entry(String host, int port, String namespace) {
            try {
                this.host = host;
                this.port = port;
                this.namespace = namespace;
                // If this throws SchedulerException, the failure is only logged; host, port and
                // namespace are already set, and connection stays null.
                connection = new Scheduler(host, port);
            } catch (SchedulerException e) {
                LOG.warn(e.getMessage(), e);
            }
        }
    }
}
