/*
 * Static version strings for the scheduler, returned by static getters, one adding a display
 * label.
 */
package oz.version;

public class OZSCHEDULERVER {
	public static String MAJOR_VERSION = "7.0.0101";
	public static String MINOR_VERSION = "20160330 17:00.3";
	public static String LOG_VERSION = "oz70";   
	/**
	 * Built once at class initialization by joining major and minor with a dot.
	 */
	public static String VER = MAJOR_VERSION+"."+MINOR_VERSION;
 
	public static String getLogVer() {
		return LOG_VERSION;
	}
	public static String getMajor() {
		return MAJOR_VERSION;
	}
	public static String getMinor() {
		return MINOR_VERSION;
	}
    public static String getVersion() {
    	return VER; 
    } 
	public static String getFullVersion() {   
		return " OZScheduler Version : " + VER;   
	} 
}
