/*
 * Tests SdmParameterLoader on SDM files that writeSdm writes into a temporary folder. The loader
 * returns the parameters with their values, refuses an unknown version with an SdmException, and
 * afterwards releases the file name for the next read.
 */
package oz.framework.sdm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oz.dm.Parameter;
import oz.dm.VersionInfo;
import oz.framework.cp.io.OZDataOutputStream;

class SdmParameterLoaderTest {
	@TempDir
	Path dir;

	/**
	 * Each record is an opcode, an int, a name and a boolean. Only records with opcode 2 add a
	 * default string.
	 */
	static void record(OZDataOutputStream out, int opCode, String name) throws Exception {
		out.writeInt(opCode);
		out.writeInt(0);
		out.writeString(name);
		out.writeBoolean(false);
		if (opCode == 2) out.writeString("default of " + name);
	}

	/** An SDM file of two index classes with the parameters a, b (of opcode 2) and c. */
	void writeSdm(String name, int version) throws Exception {
		try (OZDataOutputStream out = new OZDataOutputStream(new FileOutputStream(dir.resolve(name).toFile()))) {
			out.writeString("7.0");
			out.writeInt(version);
			out.writeString("sdm");
			out.writeInt(1);
			out.writeInt(2); // index classes
			out.writeString("osvg");
			out.writeString("ko");
			out.writeString("UTF-8");
			out.writeInt(2);
			record(out, 1, "a");
			record(out, 2, "b");
			out.writeInt(1);
			record(out, 1, "c");
			out.writeInt(1); // attributes of class 0, target count 2
			out.writeInt(0);
			out.writeInt(2);
			out.writeString("target0");
			out.writeString("class1"); // class 1: its parameters are skipped
			out.writeString("query");
			out.writeString("uri");
			out.writeInt(1);
			record(out, 2, "skipped");
			out.writeInt(0);
			out.writeInt(1);
			out.writeInt(0);
			out.writeInt(1);
			out.writeString("attr");
			out.writeInt(1); // data version
			for (int i = 0; i < 2 * 2 + 1 * 2; i++) out.writeInt(9); // index pairs
			// Each value starts with a boolean. False is followed by the value string and true by
			// nothing, so a reads x, b ends up empty instead of its default, and c reads z.
			out.writeBoolean(false);
			out.writeString("x");
			out.writeBoolean(true);
			out.writeBoolean(false);
			out.writeString("z");
		}
	}

	@Test
	void readsParametersAndValues() throws Exception {
		writeSdm("report.sdm", VersionInfo.STREAMING);
		Parameter[] params = new SdmParameterLoader().readParameters(dir.toString(), "report.sdm");
		// Three parameters come back, a, b and c; the record named skipped is not among them.
		assertEquals(3, params.length);
		assertEquals("a=x b= c=z", params[0].getName() + "=" + params[0].getValue() + " " + params[1].getName() + "="
				+ params[1].getValue() + " " + params[2].getName() + "=" + params[2].getValue());
	}

	@Test
	void wrongVersionIsRefusedAndReleasesTheFile() throws Exception {
		// One above the streaming version counts as an unknown format.
		writeSdm("old.sdm", VersionInfo.STREAMING + 1);
		// Here the name is given with a leading slash and still reaches old.sdm, as the version
		// error it raises shows.
		SdmException e = assertThrows(SdmException.class, () -> new SdmParameterLoader().readParameters(dir.toString(), "/old.sdm"));
		assertEquals(15001003, e.code);
		assertEquals("unknown SDM file format.", e.getMessage());
		// the semaphore of the name was released: the next read does not wait
		assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> assertThrows(SdmException.class, () -> new SdmParameterLoader().readParameters(dir.toString(), "old.sdm")));
	}
}
