/*
 * Writes host details to report files and picks logging classes at runtime. Each saveSystemInfo
 * overload reads a properties file and, only when its flag is on, overwrites a text file under the
 * lib path with OS name, host name, CPU count and IPs. isFromOracleJar finds the jar a class was
 * loaded from. createCategory builds logging objects by reflection, preferring ver2 classes and
 * caching constructors in static fields. saveClientList appends one encoded line per call next to
 * the log file, with license and device counts.
 */
package oz.util;

import com.forcs.log4oz.OZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Category;

import oz.framework.db.Auth;
import oz.framework.license.LicenseManager;
import oz.server.ResourceManager;
import oz.server.ClientRegistry;
import oz.system2.HostInfo;
import oz.system2.LicenseEntry;
import oz.system2.ClientCounts;

public class SystemInfoReporter {
	/**
	 * Cached result where 0.0 means not yet parsed, so the system property is read only on the
	 * first call.
	 */
	private static double javaVersion = 0.0;

	private static String saveSystemInfoKey = "save_system_information";
	private static String systemInfoPath = "\\license\\ozsystem.info";

	public static String driverClassName = "oracle.jdbc.driver.OracleDriver";

	private static String ojdbc6Jar = "ojdbc6.jar";
	private static String ojdbc7Jar = "ojdbc7.jar";

	/**
	 * Keeps the first three characters: "1.8.0_292" gives "1.8" and 1.8, and "11.0.2" gives "11."
	 * and 11.0.
	 */
	public static double getJavaVersion(){
		if(javaVersion==0.0){
			String javaVersionStr = System.getProperty("java.version");
			// Short version strings such as "17" have fewer than three characters
			javaVersion = Double.parseDouble(javaVersionStr.substring(0,Math.min(3,javaVersionStr.length())).trim());
		}

		return javaVersion;
	}

	/**
	 * A missing key defaults to "false", and an IOException while reading the ini leaves
	 * saveEnabled false, so nothing is written.
	 */
	public static void saveSystemInfo(Category printLog,String libPath,String ozServerIniPath){
		boolean saveEnabled = false;
		PrintWriter pw = null;

		try{
			SortProperties prop = new SortProperties();
			File iniFile = new File(ozServerIniPath);
			FileInputStream iniStream = new FileInputStream(iniFile);
			if(iniFile.exists()) prop.load(iniStream);
			if(iniStream!=null) iniStream.close();

			saveEnabled = StringUtil.toBoolean(prop.getProperty(SystemInfoReporter.saveSystemInfoKey,"false"));

			prop.clear();
			prop = null;
		}catch(IOException ioe){
		}

		if(saveEnabled){
			String osName  = System.getProperty("os.name");
			String host    = HostInfo.getHostName();
			String[] ips   = HostInfo.getIpAddresses();
			int cpuCount   = HostInfo.getCpuCount();

			try{
				// The path suffix uses backslashes, giving libPath followed by
				// \license\ozsystem.info.
				String path = libPath+SystemInfoReporter.systemInfoPath;
				File file = new File(path);
				if(file.exists()==false) {
					file.createNewFile();
				}
				pw = null;
				// Without an append flag the stream truncates the file, so each call replaces the
				// earlier report. The first IP shares the label line and the rest are indented to
				// line up under it.
				pw = new PrintWriter(new FileOutputStream(path));
				pw.println("OS Name    : "+osName);
				pw.println("Hostname   : "+host);
				pw.println("CPU count  : "+cpuCount);
				pw.println("System IPs : "+ips[0]);
				for(int i=1; i<ips.length;i++){
					pw.println("             "+ips[i]);
				}
				pw.flush();
				pw.close();
			}catch(FileNotFoundException e){
	        	printLog.warn("Error saving system informatio : "+e.getMessage());
			}catch(IOException e){
	        	printLog.warn("Error saving system informatio : "+e.getMessage());
			}finally{
				if(pw!=null) pw=null;
			}
		}
	}

	/**
	 * Same steps as the Category overload, with warnings sent to OZLog instead.
	 */
	public static void saveSystemInfo(OZLog printLog,String libPath,String ozServerIniPath){
		boolean saveEnabled = false;
		PrintWriter pw = null;

		try{
			SortProperties prop = new SortProperties();
			File iniFile = new File(ozServerIniPath);
			FileInputStream iniStream = new FileInputStream(iniFile);
			if(iniFile.exists()) prop.load(iniStream);
			if(iniStream!=null) iniStream.close();

			saveEnabled = StringUtil.toBoolean(prop.getProperty(SystemInfoReporter.saveSystemInfoKey,"false"));

			prop.clear();
			prop = null;
		}catch(IOException ioe){
		}

		if(saveEnabled){
			String osName  = System.getProperty("os.name");
			String host    = HostInfo.getHostName();
			String[] ips   = HostInfo.getIpAddresses();
			int cpuCount   = HostInfo.getCpuCount();

			try{
				String path = libPath+SystemInfoReporter.systemInfoPath;
				File file = new File(path);
				if(file.exists()==false) {
					file.createNewFile();
				}
				pw = null;
				pw = new PrintWriter(new FileOutputStream(path));
				pw.println("OS Name    : "+osName);
				pw.println("Hostname   : "+host);
				pw.println("CPU count  : "+cpuCount);
				pw.println("System IPs : "+ips[0]);
				for(int i=1; i<ips.length;i++){
					pw.println("             "+ips[i]);
				}
				pw.flush();
				pw.close();
			}catch(FileNotFoundException e){
	        	printLog.warn("Error saving system informatio : "+e.getMessage());
			}catch(IOException e){
	        	printLog.warn("Error saving system informatio : "+e.getMessage());
			}finally{
				if(pw!=null) pw=null;
			}
		}
	}

	/**
	 * The driverClassName parameter hides the static field of the same name. "a.b.C" becomes
	 * "/a/b/C.class". For a URL file like "file:/lib/ojdbc7.jar!/a/b/C.class", cutting four
	 * characters past ".jar" gives "file:/lib/ojdbc7.jar", and the text after the last "/" gives
	 * "ojdbc7.jar".
	 */
	public static boolean isFromOracleJar(Object referenceObj,String driverClassName){
		String driverClassPath = "/"+driverClassName.replace('.','/').trim()+".class";
		URL resourceURL = referenceObj.getClass().getResource(driverClassPath);
		if (resourceURL == null) return false;
		String filePath = resourceURL.getFile();
		String rootFilename = filePath.substring(0,filePath.indexOf(".jar")+4);
		String jarFilename = rootFilename.substring(rootFilename.lastIndexOf("/")+1).toLowerCase();

		// The name is lowercased before comparison, so only the two jar names in the fields match,
		// in any case. A path without ".jar" makes indexOf return -1, which keeps just three
		// characters and so never matches.
		if(jarFilename.equals(ojdbc6Jar) || jarFilename.equals(ojdbc7Jar)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * ver2Supported starts true and is set false on the first failure in the ver2 branch; every
	 * later call then takes the legacy branch. Both constructors are looked up once and reused.
	 */
	static boolean ver2Supported = true;
	static Constructor legacyCategoryConstructor = null;
	static Constructor ver2CategoryConstructor = null;

	// Uses the ver2 logging classes when available and falls back to the legacy ones otherwise
	public static Object createCategory(String ver2Class,String legacyClass,String loggerName) throws Throwable{
	try {
		// The legacy branch is taken when ver2 is disabled or the parsed Java version is below
		// 1.6.
		if(ver2Supported==false || getJavaVersion()<1.6){
					// Class names ending in OZCategory or OZCategory2 are built through a
					// one-String constructor taking loggerName. Any other class uses its no-arg
					// constructor, and loggerName is ignored.
					if(ver2Class.endsWith("OZCategory")||ver2Class.endsWith("OZCategory2"))	{
						if(legacyCategoryConstructor==null){
							legacyCategoryConstructor = Class.forName(legacyClass)
									.getConstructor(new Class[]{String.class});
						}
						return legacyCategoryConstructor.newInstance(new String[]{loggerName});
					}else{
						return Class.forName(legacyClass).newInstance();
					}
		} else {
			try{
				if(ver2Class.endsWith("OZCategory")||ver2Class.endsWith("OZCategory2"))	{
					// The ver2 constructor always comes from the fixed ver2 OZCategory class, not
					// from ver2Class itself, whenever the suffix matches.
					if(ver2CategoryConstructor==null){
						ver2CategoryConstructor = Class.forName("com.forcs.log4oz.ver2.OZCategory")
							.getConstructor(new Class[]{String.class});
					}
					return ver2CategoryConstructor.newInstance(new String[]{loggerName});
			}
			return Class.forName(ver2Class).newInstance();
			}catch(Throwable t){
				// The fallback for category names uses the fixed legacy OZCategory class rather
				// than legacyClass. It shares the cached legacy constructor with the first branch,
				// so whichever branch fills it first decides the class for both.
				ver2Supported = false;
				if(ver2Class.endsWith("OZCategory") || ver2Class.endsWith("OZCategory2")){
					if(legacyCategoryConstructor==null){
						legacyCategoryConstructor = Class.forName("com.forcs.log4oz.OZCategory")
							.getConstructor(new Class[]{String.class});
					}
					return legacyCategoryConstructor.newInstance(new String[]{loggerName});
				}else{
					return Class.forName(legacyClass).newInstance();
				}
			}
		}
	} catch(Throwable t){
		throw t;
	}
	}

	/**
	 * Synchronized so concurrent calls cannot interleave writes to the same file.
	 */
	public synchronized static void saveClientList(){
		String osName  = System.getProperty("os.name");
		String host    = HostInfo.getHostName();
		String[] ips   = HostInfo.getIpAddresses();
		int cpuCount   = HostInfo.getCpuCount();
		PrintWriter pw = null;

		try{
			DateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
			String filename = ResourceManager.getInstance().getLogManager().getFileAppenderFileName();
			// The file sits in the directory of the log appender file. With no "/" in that name,
			// lastIndexOf gives -1 and the prefix is empty, so the path is just "ClientList.info".
			String path = filename.substring(0,filename.lastIndexOf("/")+1)+"ClientList.info";

			File file = new File(path);
			boolean append = true;
			if(file.exists()==false) {
				file.createNewFile();
			}else{
				// Start the list over once it grows past 50 MB
				if(file.length()>52428800){
					append = false;
				}
			}
			pw = null;
			// append=false truncates the file, and the second argument also ties autoflush to the
			// same flag.
			pw = new PrintWriter(new FileOutputStream(path,append),append);

			StringBuffer msg = new StringBuffer();

			msg.append("Time:");
			msg.append(formatter.format(new Date()));
			msg.append("\t");
			msg.append("OS Name:"+osName);
			msg.append("\t");
			msg.append("Hostname:"+host);
			msg.append("\t");
			msg.append("CPU count:"+cpuCount);
			msg.append("\t");
			msg.append("System IPs:"+ips[0]);
			for(int i=1; i<ips.length;i++){
				msg.append(","+ips[i]);
			}
			msg.append("\t");
			msg.append("MAX-CLIENT:");

			// MAX-CLIENT values of the entries not excluded are concatenated with no separator
			// between them.
			LicenseEntry[] clients = LicenseManager.getLicenseEntries();
			for(int i=0; i<clients.length; i++){
				if(!clients[i].excluded) {
					msg.append(clients[i].getValue("MAX-CLIENT"));
				}
			}
			msg.append("\t");

			ClientCounts registeredDevice = ClientRegistry.getClientCounts();
			msg.append("Registered-Client:IOS-"+registeredDevice.getIosCount());
			msg.append(",ANDROID-"+registeredDevice.getAndroidCount());
			msg.append(",WINRT-"+registeredDevice.getWinRtCount());

			// Each record is written as one line of Auth.encode output rather than the raw
			// tab-separated text.
			pw.println(Auth.encode(msg.toString()));
			pw.flush();
		}catch(FileNotFoundException e){
        	System.out.println("Error saving system informatio : "+e.getMessage());
		}catch(IOException e){
        	System.out.println("Error saving system informatio : "+e.getMessage());
		}finally{
			// The finally block flushes and closes the writer on both the success and error paths.
			if(pw!=null) {
				pw.flush();
				pw.close();
				pw=null;
			}
		}
	}
}
