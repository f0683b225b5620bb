package oz.framework.log;

import java.io.IOException;

import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.PatternLayout;

import com.forcs.log4oz.OZCategory;
import com.forcs.log4oz.OZLog;

import oz.util.SystemInfoReporter;

/**
 * Builds the loggers of the web side; an instance writes the log of ResourceManager to its file.
 */
public class OZLogManager {
	private String fileAppenderFileName;

	/**
	 * Adds an appender writing the root log to fileName.
	 */
	public OZLogManager(String fileName) throws IOException {
		fileAppenderFileName = fileName;
		FileAppender appender = new FileAppender(new PatternLayout("%d %-5p [%c] %m%n"), fileName, true);
		appender.setName("ozFileAppender");
		Category.getRoot().addAppender(appender);
	}

	public String getFileAppenderFileName() {
		return fileAppenderFileName;
	}

	public static OZLog getLogger(String name) {
		try {
			return (OZLog) SystemInfoReporter.createCategory("com.forcs.log4oz.ver2.OZCategory",
					"com.forcs.log4oz.OZCategory", name);
		} catch (Throwable t) {
			return new OZCategory(name);
		}
	}
}
