/*
 * Tests SystemInfoReporter: the Java version, saving system info only when the ini file allows it,
 * the Base64-encoded client list records written next to the log, recognition of the driver jar by
 * its file name, and the fallback when a logger class cannot be created. The jar test builds small
 * jars in the temporary folder and loads Marker through a separate class loader, so that the
 * object's loader sees each jar.
 */
package oz.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.log4j.Category;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.forcs.log4oz.OZCategory;
import com.forcs.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.server.ResourceManager;

class SystemInfoReporterTest {
	@TempDir
	Path dir;

	@Test
	void javaVersion() {
		// The reported version matches the runtime's feature release, for example 17.
		assertEquals(Runtime.version().feature(), (int) SystemInfoReporter.getJavaVersion());
	}

	@Test
	void systemInfoIsSavedOnlyWhenTheIniSaysSo() throws Exception {
		String lib = dir.resolve("lib").toString();
		File info = new File(lib + "\\license\\ozsystem.info");
		Path ini = dir.resolve("oz.ini");
		Files.write(ini, "save_system_information=false\n".getBytes());
		// The first call passes a log4j Category and the second an OZLog, so both logger types are
		// accepted.
		SystemInfoReporter.saveSystemInfo(Category.getInstance("test"), lib, ini.toString());
		assertFalse(info.exists());

		Files.write(ini, "save_system_information=true\n".getBytes());
		SystemInfoReporter.saveSystemInfo((OZLog) new OZCategory("test"), lib, ini.toString());
		List<String> lines = Files.readAllLines(info.toPath());
		// The third line of the saved file gives the CPU count, and the fourth starts the IP list.
		assertEquals("CPU count  : " + Runtime.getRuntime().availableProcessors(), lines.get(2));
		assertTrue(lines.get(3).startsWith("System IPs : "));
	}

	@Test
	void clientListRecordIsWrittenEncodedNextToTheLog() throws Exception {
		String log = dir.resolve("logs/oz.log").toString().replace('\\', '/');
		new File(log).getParentFile().mkdirs();
		// The properties file does not exist; the log path decides the logs folder, where
		// ClientList.info is written.
		ResourceManager.getInstance().init(dir.resolve("none.properties").toString(), new String[0], new OZLogManager(log));
		SystemInfoReporter.saveClientList();
		// Two calls leave two lines, so each call appends one record.
		SystemInfoReporter.saveClientList();
		List<String> lines = Files.readAllLines(dir.resolve("logs/ClientList.info"));
		assertEquals(2, lines.size());
		// Each line is the Base64 form of one UTF-8 record.
		String record = new String(Base64.getDecoder().decode(lines.get(0)), "UTF-8");
		assertTrue(record.contains("\tMAX-CLIENT:\tRegistered-Client:IOS-0,ANDROID-0,WINRT-0"), record);
	}

	@Test
	void oracleJarIsKnownByItsFileName() throws Exception {
		// Both jars hold the same driver class entry, so only the file name decides the result;
		// the test object itself, loaded from the class path, does not count.
		assertTrue(SystemInfoReporter.isFromOracleJar(loaded(jar("ojdbc7.jar")), SystemInfoReporter.driverClassName));
		assertFalse(SystemInfoReporter.isFromOracleJar(loaded(jar("other.jar")), SystemInfoReporter.driverClassName));
		assertFalse(SystemInfoReporter.isFromOracleJar(this, SystemInfoReporter.driverClassName));
	}

	public static class Marker {
	}

	/** A Marker whose class loader reads the jar. */
	static Object loaded(File jar) throws Exception {
		URL classes = Marker.class.getProtectionDomain().getCodeSource().getLocation();
		// A null parent stops delegation, so this loader loads Marker itself from the test
		// classes, with the jar placed first on its path.
		ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL(), classes}, null);
		return loader.loadClass(Marker.class.getName()).getDeclaredConstructor().newInstance();
	}

	File jar(String name) throws Exception {
		File jar = dir.resolve(name).toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// Every jar gets this same entry with a single byte, so the jars differ only in their
			// names.
			out.putNextEntry(new JarEntry("oracle/jdbc/driver/OracleDriver.class"));
			out.write(new byte[] {1});
		}
		return jar;
	}

	@Test
	void createCategoryFallsBackToTheLegacyClasses() throws Throwable {
		// The first class name does not load, so the second is created.
		Object category = SystemInfoReporter.createCategory("com.forcs.log4oz.ver2.OZCategory", "com.forcs.log4oz.OZCategory", "x");
		assertTrue(category instanceof OZCategory);
		assertTrue(OZLogManager.getLogger("y") instanceof OZCategory);
		// Even a class that is not a logger, here StringBuffer, is built from the fallback name
		// when the first name is missing.
		assertTrue(SystemInfoReporter.createCategory("no.such.Ver2", "java.lang.StringBuffer", "z") instanceof StringBuffer);
	}
}
