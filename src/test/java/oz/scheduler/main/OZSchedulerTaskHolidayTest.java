/*
 * Tests the task holiday requests against a real scheduler that is started with holidays switched
 * on and that keeps its holiday file in the temporary folder. send builds one request and fills it
 * according to the body's class; info and group build those bodies. infos and groups flatten the
 * lists returned by requests 61 and 62 into one string each, so a single assertEquals covers the
 * whole state. All tests share one scheduler, so each test that checks contents calls reset first.
 */
package oz.scheduler.main;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.scheduler.SchedulerException;
import oz.scheduler.cp.message.OZSCHDRequestTaskHoliday;
import oz.scheduler.cp.message.OZSCHDResponseTaskHoliday;
import oz.scheduler.holiday.TaskHolidayGroupInfo;
import oz.scheduler.holiday.TaskHolidayInfo;

/** Task holiday requests 61-79, sent through SCHDTCPChannel to a running scheduler. */
class OZSchedulerTaskHolidayTest {
	@TempDir
	static Path dir;
	static ServerSocket server;

	@BeforeAll
	static void start() throws Exception {
		// The true argument writes TaskHoliday=true into the scheduler's settings.
		server = TestScheduler.start(dir.toFile(), true);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Empties the holiday file and rereads it. */
	static void reset() throws Exception {
		Files.deleteIfExists(dir.resolve("holiday.txt"));
		// Request 79 makes the scheduler reread the file, which is now gone, so the tests
		// afterwards see no infos and no groups.
		send(79, null, null);
	}

	static OZSCHDResponseTaskHoliday send(int type, String name, Object body) throws Exception {
		OZSCHDRequestTaskHoliday request = new OZSCHDRequestTaskHoliday();
		request.setType(type);
		request.setInfoName(name);
		if (body instanceof TaskHolidayInfo) request.setTaskHolidayInfo((TaskHolidayInfo) body);
		if (body instanceof TaskHolidayGroupInfo) request.setTaskHolidayGroupInfo((TaskHolidayGroupInfo) body);
		// A String[] body for type 73 is set both as the info names and as the refs; for any other
		// type it is set only as the refs.
		if (body instanceof String[] && type == 73) request.setInfoNames((String[]) body);
		if (body instanceof String[]) request.setRefs((String[]) body);
		return (OZSCHDResponseTaskHoliday) TestScheduler.send(server.getLocalPort(), request);
	}

	static TaskHolidayInfo info(String name, String... dates) {
		TaskHolidayInfo info = new TaskHolidayInfo(name);
		for (String d : dates) info.holidays.add(d);
		return info;
	}

	static TaskHolidayGroupInfo group(String name, String... refs) {
		TaskHolidayGroupInfo group = new TaskHolidayGroupInfo(name);
		for (String r : refs) group.refs.add(r);
		return group;
	}

	static String infos() throws Exception {
		StringBuffer s = new StringBuffer();
		for (Object o : send(61, null, null).getTaskHolidayInfoList()) {
			// Appending the holidays collection uses its toString, which gives entries such as
			// kr[20260101, 20261225];.
			s.append(((TaskHolidayInfo) o).name).append(((TaskHolidayInfo) o).holidays).append(";");
		}
		return s.toString();
	}

	static String groups() throws Exception {
		StringBuffer s = new StringBuffer();
		for (Object o : send(62, null, null).getTaskHolidayGroupInfoList()) {
			s.append(((TaskHolidayGroupInfo) o).name).append(((TaskHolidayGroupInfo) o).refs).append(";");
		}
		return s.toString();
	}

	static String error(int type, String name, Object body) {
		// Returns the message of the SchedulerException that send throws when the scheduler
		// refuses a request.
		return assertThrows(SchedulerException.class, () -> send(type, name, body)).getMessage();
	}

	@Test
	void infosAndGroupsAreKeptInTheFile() throws Exception {
		reset();
		// Types 71, 72 and 73 add an info, replace the info named in the request, and remove infos
		// by name. Here jp is added and then removed, and us gains 20261126.
		send(71, null, info("kr", "20260101", "20261225"));
		send(71, null, info("us", "20260704"));
		send(71, null, info("jp", "20260503"));
		send(72, "us", info("us", "20260704", "20261126"));
		send(73, null, new String[] {"jp"});
		assertEquals("kr[20260101, 20261225];us[20260704, 20261126];", infos());

		// Trace of the group requests: 74 adds all[kr] and gone[], 77 adds us to all, 75 replaces
		// gone with second[us], 78 removes kr from all, and 76 removes second, which leaves
		// all[us].
		send(74, null, group("all", "kr"));
		send(74, null, group("gone"));
		send(77, "all", new String[] {"us"});
		send(75, "gone", group("second", "us"));
		send(78, "all", new String[] {"kr"});
		send(76, "second", null);
		assertEquals("all[us];", groups());

		// the file holds what was saved: a changed file is what 79 gives back
		Path file = dir.resolve("holiday.txt");
		String saved = new String(Files.readAllBytes(file), "UTF-8");
		// Each saved info is one line holding info, the name and the comma-joined dates, separated
		// by tabs.
		assertTrue(saved.contains("info\tkr\t20260101,20261225"), saved);
		Files.write(file, (saved + "info\tcn\t20261001\n").getBytes("UTF-8"));
		send(79, null, null);
		assertEquals("kr[20260101, 20261225];us[20260704, 20261126];cn[20261001];", infos());

		// removing a holiday info drops the refs of the groups to it
		send(73, null, new String[] {"us"});
		// Removing us also removes it from the refs of all, which leaves that group empty.
		assertEquals("all[];", groups());
	}

	@Test
	void invalidRequestsAreRefused() throws Exception {
		reset();
		send(71, null, info("dup", "20260101"));
		assertTrue(error(71, null, info("dup", "20260102")).contains("already exists"));
		assertTrue(error(72, "nosuch", info("nosuch", "20260101")).contains("Unknown task holiday info"));
		// 20260230 names a day that February lacks, so the date check refuses it.
		assertTrue(error(71, null, info("bad", "20260230")).contains("Invalid holiday date"));
		assertTrue(error(74, null, group("g", "nosuch")).contains("Unknown task holiday info"));
		assertTrue(error(77, "nosuchgroup", new String[] {"dup"}).contains("Unknown task holiday group"));
		// The message names the unknown entry, and the check below shows dup still present, so the
		// whole removal is refused rather than only the unknown name.
		assertTrue(error(73, null, new String[] {"dup", "nosuch"}).contains("nosuch"));
		assertTrue(infos().contains("dup[20260101]"));
	}

	@Test
	void switchedOffTaskHolidaysAreRefused() throws Exception {
		Path props = dir.resolve("off.properties");
		Files.write(props, "TaskHoliday=false\n".getBytes("UTF-8"));
		PropertiesManager.load(props.toString());
		try {
			// With TaskHoliday=false even a list request fails, and its message carries 20101010.
			assertTrue(error(61, null, null).contains("20101010"));
		} finally {
			// Switches holidays back on for the tests that share this scheduler afterwards.
			Files.write(props, "TaskHoliday=true\n".getBytes("UTF-8"));
			PropertiesManager.load(props.toString());
		}
	}
}
