/*
 * Static version strings for the server framework, read through static getters that mirror the
 * scheduler's version class.
 */
package oz.version;

public class OZSERVERFRAMEWORKVER {
    public static String MAJOR_VERSION = "7.0.0101";   
	public static String MINOR_VERSION = "20160330 17:00.3";
    public static String LOG_VERSION = "oz70";   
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
	/**
	 * Prefixes the combined version with a leading space and a framework label.
	 */
	public static String getFullVersion() {   
		return " OZServerFrameWork Version : " + VER;   
	}
}
