/*
 * Loads a properties file into an attribute list, splits it by namespace, and builds the scheduler
 * pool from each namespace that has both scheduler_ip and scheduler_port. The constructor runs
 * reload and then stores itself in the static instance field. The pool is static too, so a reload
 * on any instance replaces what getSchedulers returns everywhere. If the file is missing, a
 * built-in default is used that contains no scheduler keys.
 */
package oz.framework.svgviewer;

import com.forcs.log4oz.OZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oz.Helper;
import oz.framework.log.OZLogManager;
import oz.server.ServerException;
import oz.util.OZAttributeList;
import oz.util.SortProperties;
import oz.util.StringUtil;
import oz.version.OZSERVERFRAMEWORKVER;

public class SvgViewerManager {
    private final static OZLog LOG = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SVGViewerManager");

    private static SvgViewerManager instance;

    private String path = null;

    private static RoundRobinSchedulerPool schedulers = null;

    private OZAttributeList attributes;

    /**
     * constructor
     */
    public SvgViewerManager(String path) throws ServerException {
        this.path = path;
        reload();
        // instance is set only after reload returns, so a constructor that throws leaves the
        // earlier instance in place.
        instance = this;
    }

    public void reload() throws ServerException {
        SortProperties default_properties = null;
        SortProperties properties = null;

        if (new File(path).exists()) {
            properties = loadProperties(path);
        } else {
            LOG.debug("can't find " + path);
            properties = loadDefaultProperties();
        }
        attributes = new OZAttributeList();
        // Each key and value is copied into a fresh attribute list, which replaces the previous
        // one before the split.
        for (String key : (Vector<String>) properties.propertyNames()) {
            String value = properties.getProperty(key);
            attributes.put(key, value);
        }
        OZAttributeList[] oz_arr = attributes.split();
        // Returning early here leaves the static pool as it was, which is null if no reload has
        // built one yet.
        if (null == oz_arr || 0 == oz_arr.length) {
            return;
        }

        List list = new ArrayList();

        for (int i = 0, len = oz_arr.length; i < len; i++) {
            String ns = oz_arr[i].getNamespace();
            String schedulerIP = oz_arr[i].getValue("scheduler_ip");
            String schedulerPort = oz_arr[i].getValue("scheduler_port");

            // A namespace missing either the IP or the port is skipped without any error.
            if (StringUtil.isEmpty(schedulerIP) || StringUtil.isEmpty(schedulerPort)) {
                continue;
            }
            list.add(new SchedulerEntry(schedulerIP, StringUtil.toInt(schedulerPort, 9521),
                    ns));
        }
        // The pool is replaced as a whole; if the list is empty, the new pool makes
        // requireScheduler throw.
        schedulers = new RoundRobinSchedulerPool(list);
        return;
    }

    private SortProperties loadProperties(String path) throws ServerException {
        FileInputStream instream = null;
        SortProperties prop = null;

        try {
            // 属性文件をロードします。
            System.out.println(" use '" + path + "' as log.properites");
            prop = new SortProperties();
            instream = new FileInputStream(path);
            // An IOException from opening or loading is logged with code 17001000 and rethrown as
            // ServerException, and the finally closes the stream either way, ignoring close
            // errors.
            prop.load(instream);
        } catch (IOException e) {
            File currDir = new File(".");
            String strCnt = "oz currnet path: " + currDir.getAbsolutePath() + " [File Name : " + path + "] "
                    + "I/O Error. Fail to read this configuration file.";
            LOG.error(Helper.msg(17001000, strCnt), e);
            throw new ServerException(17001000, "SVGViewerManager", strCnt, e);
        } finally {

            try {
                if (instream != null) {
                    instream.close();
                    instream = null;
                }
            } catch (IOException e) {
                // nop
            }
        }
        return prop;
    }

    private SortProperties loadDefaultProperties() throws ServerException {
        try {
            LOG.debug("loading default properties");
            SortProperties pt = new SortProperties();
            // The default is parsed from an in-memory string holding the single entry
            // ConcurrentFetchSize=4096.
            pt.load(new BufferedReader(new StringReader("ConcurrentFetchSize=4096\n")));
            return pt;
        } catch (IOException ie) {
            throw new ServerException(17001000, "SVGViewerManager", "fail to read properties");
        }
    }

    /**
     * Returns the static pool, which is null until some reload has built one.
     */
    public RoundRobinSchedulerPool getSchedulers() {
        return schedulers;
    }
}
