/*
 * STAND-IN for the report viewer, an outside renderer that is not rebuilt here. SvgViewerTask
 * loads it by name in Applet viewer mode and calls runToScheduler with the ^OZSEP^ parameter
 * file it wrote. From that input it writes the files the scheduler reads:
 * - newframe: the report (connection.reportname) is a text file, one page per line; it writes
 *   frame_init, docs/0/doc_init, docs/0/ingpageinfo/<n>.data (page n's text, n from 1),
 *   docs/0/paperinfo/1.json, docs/0/doc_end and frame_end (.json and .mark) into
 *   html5svgviewer.rootpath; a missing report gives error.json holding the reason, and error.mark.
 * - getpage: svg.filename in html5svgviewer.exportpath, an SVG of page pageindex of doc docindex.
 * - requestexport: one file per format of export.format (split by "/", pdf when none), named
 *   export.filename (default "export"), holding the document's pages, then export_end.mark.
 * - requestprint: print.filename (default "print") .pdf the same way.
 * It returns an "oz printer" block whose step-2 line is 0 on success.
 */
package oz.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Category;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Reads the separator-split parameter file into a Hashtable of key=value entries, where entries
 * without a key are dropped and empty values fall back to each caller's default, then dispatches
 * on html5svgviewer.command to one writer. Data flows through the file system: newFrame saves each
 * report line as a numbered .data page under docs/0, and getPage and export later read those pages
 * back through readPages, so a newframe must run first with the same rootpath and a docindex of 0.
 * Any exception, including an unknown command, is caught and reported in the returned block as
 * status 1, "failed" and the message, with a page count of 0.
 */
public class OZReportAPI {

	public String runToScheduler(String paramFile, String separator, Object logger, String id) {
		String command = "";
		String message = "OK";
		int pages = 0;
		boolean ok = false;
		try {
			Hashtable params = readParams(paramFile, separator);
			command = get(params, "html5svgviewer.command", "");
			if (logger instanceof Category) {
				((Category) logger).debug("report viewer stand-in : " + command + " " + id);
			}
			if (command.equals("newframe")) {
				pages = newFrame(params);
			} else if (command.equals("getpage")) {
				pages = getPage(params);
			} else if (command.equals("requestexport")) {
				pages = export(params, get(params, "export.format", "pdf").split("/"), get(params, "export.filename", "export"));
			} else if (command.equals("requestprint")) {
				pages = export(params, new String[] {"pdf"}, get(params, "print.filename", "print"));
			} else {
				throw new IOException("unknown command : " + command);
			}
			ok = true;
		} catch (Exception e) {
			message = "oz app error : " + e.getMessage();
		}
		return "oz printer\n" + (command.length() == 0 ? "none" : command) + "\n" + (ok ? "0" : "1") + "\n"
				+ message + "\n" + (ok ? "done" : "failed") + "\n" + pages + "\n" + pages + "\nnone\n" + id
				+ "\n" + message + "\n/oz printer\n";
	}

	private static Hashtable readParams(String paramFile, String separator) throws IOException {
		String text = new String(Files.readAllBytes(new File(paramFile).toPath()), StandardCharsets.UTF_8);
		if (text.startsWith("\uFEFF")) {
			text = text.substring(1);
		}
		Hashtable params = new Hashtable();
		String[] entries = text.split(java.util.regex.Pattern.quote(separator));
		for (int i = 0; i < entries.length; i++) {
			int eq = entries[i].indexOf('=');
			if (eq > 0) {
				params.put(entries[i].substring(0, eq), entries[i].substring(eq + 1));
			}
		}
		return params;
	}

	private static String get(Hashtable params, String key, String def) {
		String value = (String) params.get(key);
		return value == null || value.length() == 0 ? def : value;
	}

	private static void write(File file, byte[] content) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}

	private static void write(File file, String content) throws IOException {
		write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	private static void writeStep(File dir, String name, JSONObject json) throws IOException {
		write(new File(dir, name + ".json"), json.toJSONString());
		write(new File(dir, name + ".mark"), "");
	}

	private int newFrame(Hashtable params) throws IOException {
		File root = new File(get(params, "html5svgviewer.rootpath", "."));
		String report = get(params, "connection.reportname", "");
		File reportFile = new File(report);
		if (!reportFile.isFile()) {
			write(new File(root, "error.json"), "Report not found : " + report);
			write(new File(root, "error.mark"), "");
			throw new IOException("Report not found : " + report);
		}
		List lines = Files.readAllLines(reportFile.toPath(), StandardCharsets.UTF_8);
		JSONObject frame = new JSONObject();
		frame.put("reportname", reportFile.getName());
		frame.put("doccount", Integer.valueOf(1));
		writeStep(root, "frame_init", frame);

		File doc = new File(root, "docs" + File.separator + "0");
		JSONObject docInit = new JSONObject();
		docInit.put("index", Integer.valueOf(0));
		docInit.put("reportname", reportFile.getName());
		writeStep(doc, "doc_init", docInit);
		for (int i = 0; i < lines.size(); i++) {
			write(new File(doc, "ingpageinfo" + File.separator + (i + 1) + ".data"), (String) lines.get(i));
		}
		JSONArray paper = new JSONArray();
		JSONObject a4 = new JSONObject();
		a4.put("page", Integer.valueOf(1));
		a4.put("width", Integer.valueOf(595));
		a4.put("height", Integer.valueOf(842));
		paper.add(a4);
		write(new File(doc, "paperinfo" + File.separator + "1.json"), paper.toJSONString());
		JSONObject docEnd = new JSONObject();
		docEnd.put("pagecount", Integer.valueOf(lines.size()));
		writeStep(doc, "doc_end", docEnd);
		writeStep(root, "frame_end", frame);
		return lines.size();
	}

	/** The pages of doc docindex, in page order. */
	private static Vector readPages(Hashtable params) throws IOException {
		File dir = new File(get(params, "html5svgviewer.rootpath", "."), "docs" + File.separator
				+ get(params, "html5svgviewer.docindex", "0") + File.separator + "ingpageinfo");
		Vector pages = new Vector();
		for (int n = 1; new File(dir, n + ".data").isFile(); n++) {
			pages.addElement(new String(Files.readAllBytes(new File(dir, n + ".data").toPath()), StandardCharsets.UTF_8));
		}
		if (pages.isEmpty()) {
			throw new IOException("Document has no pages : " + dir);
		}
		return pages;
	}

	private int getPage(Hashtable params) throws IOException {
		Vector pages = readPages(params);
		int index = Integer.parseInt(get(params, "html5svgviewer.pageindex", "1"));
		if (index < 1 || index > pages.size()) {
			throw new IOException("No page " + index);
		}
		File out = new File(get(params, "html5svgviewer.exportpath", "."), get(params, "svg.filename", "tmp.svg"));
		write(out, svg(pages.subList(index - 1, index)));
		return 1;
	}

	private int export(Hashtable params, String[] formats, String name) throws IOException {
		Vector pages = readPages(params);
		File dir = new File(get(params, "html5svgviewer.exportpath", "."));
		for (int i = 0; i < formats.length; i++) {
			String format = formats[i].trim().toLowerCase();
			File out = new File(dir, name + "." + format);
			if (format.equals("pdf")) {
				write(out, pdf(pages));
			} else if (format.equals("svg")) {
				write(out, svg(pages));
			} else {
				write(out, String.join("\n", pages) + "\n");
			}
		}
		write(new File(dir, "export_end.mark"), "");
		return pages.size();
	}

	private static String escapeXml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The pages one above the other, 842 points each. */
	private static String svg(List pages) {
		StringBuffer svg = new StringBuffer();
		svg.append("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"595\" height=\"" + 842 * pages.size() + "\">");
		for (int i = 0; i < pages.size(); i++) {
			svg.append("<text x=\"40\" y=\"" + (842 * i + 60) + "\">" + escapeXml((String) pages.get(i)) + "</text>");
		}
		return svg.append("</svg>").toString();
	}

	/** A PDF with one A4 page per report page holding its text in Helvetica. */
	private static byte[] pdf(List pages) throws IOException {
		Vector objects = new Vector();
		StringBuffer kids = new StringBuffer();
		objects.addElement("<< /Type /Catalog /Pages 2 0 R >>");
		objects.addElement("");
		objects.addElement("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages.size(); i++) {
			String text = ((String) pages.get(i)).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
					.replaceAll("[^\\x20-\\x7e]", "?");
			String stream = "BT /F1 12 Tf 40 800 Td (" + text + ") Tj ET";
			objects.addElement("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
			objects.addElement("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ objects.size() + " 0 R >>");
			kids.append(objects.size()).append(" 0 R ");
		}
		objects.setElementAt("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>", 1);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int[] offsets = new int[objects.size()];
		out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		for (int i = 0; i < objects.size(); i++) {
			offsets[i] = out.size();
			out.write(((i + 1) + " 0 obj\n" + objects.elementAt(i) + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		int xref = out.size();
		StringBuffer tail = new StringBuffer("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < offsets.length; i++) {
			tail.append(String.format("%010d 00000 n \n", Integer.valueOf(offsets[i])));
		}
		tail.append("trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
		out.write(tail.toString().getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}
}
