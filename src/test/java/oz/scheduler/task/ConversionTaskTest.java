/*
 * Unit tests, without a running scheduler, for ConversionTask's path splitting, its mapping from
 * format to extension, format lookup and equality, parameter lists, the prefix parsing of
 * TaskArguments, and one OZErrorCode message helper. task builds a ConversionTask through
 * setFormats, taking the extension first and the format second.
 */
package oz.scheduler.task;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import oz.framework.errorcode.OZErrorCode;
import oz.util.SortProperties;

class ConversionTaskTest {

	static ConversionTask task(String extension, String format) {
		ConversionTask task = new ConversionTask();
		task.setFormats(extension, format);
		return task;
	}

	@Test
	void pathsSplitBeforeTheLastMarker() {
		ConversionTask task = new ConversionTask();
		// The split comes before the marker: a/b/c$OZ.#x/y gives the folder /a/b/ with a leading
		// slash added, and the slash after the marker stays inside the file name.
		task.setFilePath("a/b/c$OZ.#x/y");
		assertEquals("/a/b/", task.directoryPath);
		assertEquals("c$OZ.#x/y", task.fileName);
		// A path with nothing before its only slash keeps that slash in the file name and leaves
		// the earlier folder unchanged.
		task.setFilePath("/x.oz");
		assertEquals("/x.oz", task.fileName);
		assertEquals("/a/b/", task.directoryPath);

		// The file part is dropped from the folder path; a drive-letter path gets no leading
		// slash, while a relative path gains one.
		task.setDirectoryPath("C:/out/file.pdf");
		assertEquals("C:/out/", task.directoryPath);
		task.setDirectoryPath("out/sub/file.pdf");
		assertEquals("/out/sub/", task.directoryPath);
		assertTrue(new ConversionTask().hasNoDirectory());
	}

	@Test
	void formatsAndExtensions() {
		ConversionTask excel = task("excel", "xls");
		assertEquals("xls", excel.extension);
		assertEquals("excel", excel.formatName);
		// The hwp format is named hml, yet its extension stays hwp.
		assertEquals("hml", task("hwp", "hwp").formatName);
		assertEquals("hwp", task("hwp", "hwp").extension);
		assertEquals("tif", ConversionTask.toFileExtension("TIFF"));
		assertEquals("eform_xml", ConversionTask.toFileExtension("eform_xml"));

		// An xls task counts report.xlsx as its output but not report.pdf.
		excel.filePath = "/out/report.xlsx";
		assertTrue(excel.isOutputFile());
		excel.filePath = "/out/report.pdf";
		assertFalse(excel.isOutputFile());

		Vector tasks = new Vector();
		tasks.add(task("pdf", "pdf"));
		tasks.add(excel);
		// The lookup ignores case, so XLS finds the excel task at index 1; a format that is absent
		// gives -1.
		assertEquals(1, ConversionTask.indexOfFormat("XLS", tasks));
		assertEquals(-1, ConversionTask.indexOfFormat("doc", tasks));
		assertEquals(task("excel", "xls"), excel);
		assertNotEquals(task("excel", "pdf"), excel);
		excel.addParameter("pdf.fontembedding=true");
		assertEquals("pdf.fontembedding=true", excel.parameters.get(0));
	}

	@Test
	void argumentsFromTheirPrefix() throws Exception {
		SortProperties prop = new SortProperties();
		// Of the two arguments that pcount announces, args1 unescapes to font=Gulim and is split
		// at the =, while args2 has no = and leaves its name null; the count returned is still 2.
		prop.load(new StringReader("pdf.pcount=2\npdf.args1=font\\=Gulim\npdf.args2=broken\n"));
		TaskArguments args = new TaskArguments("pdf", "PDF export", "PDF");
		assertEquals(2, args.parseArguments(prop));
		assertEquals("font", args.argNames[0]);
		assertEquals("Gulim", args.argValues[0]);
		assertNull(args.argNames[1]);
		assertEquals(0, new TaskArguments("none", "", "").parseArguments(prop));
	}

	@Test
	void cannotFindMessage() {
		assertEquals("Can not find category which has id '7'", OZErrorCode.makeMsgCannotFindAhasB("category", "id", "7"));
	}
}
