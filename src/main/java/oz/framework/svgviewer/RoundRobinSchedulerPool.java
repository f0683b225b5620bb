/*
 * Hands out scheduler entries from a list in rotation, restarting the stored iterator when it runs
 * out. nextScheduler advances that single iterator, which all callers share, and requireScheduler
 * calls it up to size() times looking for a non-null entry. findScheduler ignores the rotation and
 * scans the list for a namespace that matches without regard to case.
 */
package oz.framework.svgviewer;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import oz.framework.errorcode.OZErrorCode;

public class RoundRobinSchedulerPool {
    private List schedulers;

    private Iterator iterator;

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public RoundRobinSchedulerPool(List schedulers) {
        this.schedulers = schedulers;
        this.iterator = schedulers.iterator();
    }

    public SchedulerEntry.Entry nextScheduler() {
        // An exhausted iterator is replaced by one starting at the first entry; for an empty list
        // the new one is exhausted too, so null follows.
        if (!this.iterator.hasNext()) {
            this.iterator = this.schedulers.iterator();
        }

        if (!this.iterator.hasNext()){
            return null;
        }
        
        SchedulerEntry entry = (SchedulerEntry) iterator.next();
        
        return entry.scheduler;
    }

    public int size() {
        return schedulers.size();
    }

    public SchedulerEntry.Entry requireScheduler() throws SvgViewerException {
        SchedulerEntry.Entry ed = null;
        // size() attempts cover the list once, and an empty list makes no attempt, so it goes
        // straight to the exception.
        for (int i = 0; i < size(); i++) {
            ed = nextScheduler();
            if (ed != null) {
                break;
            }
        }
        if (ed == null) {
            throw new SvgViewerException(OZErrorCode.SVGVIEWER_SCHEDULER_NOT_FOUND, "No registered Scheduler.");
        }
        return ed;
    }

    public SchedulerEntry.Entry findScheduler(String namespace) throws SvgViewerException {
        SchedulerEntry.Entry sch = null;
        SchedulerEntry.Entry ed = null;
        for (int i = 0; i < size(); i++) {
            sch = ((SchedulerEntry) schedulers.get(i)).scheduler;
            // The first matching entry wins; "Main" and "main" both match a request for "MAIN".
            if (sch.namespace.equalsIgnoreCase(namespace)) {
                ed = sch;
                break;
            }
        }

        if (ed == null) {
            throw new SvgViewerException(OZErrorCode.SVGVIEWER_SCHEDULER_NOT_FOUND, "No registered Scheduler.");
        }
        return ed;
    }
}
