package oz.scheduler.cp.message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.json.simple.JSONObject;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.StreamCopier;

/**
 * Response of the SVG viewer requests. getPage (112) carries the result and the SVG text,
 * getExport and getPrint (115, 118) the result, the file name, then an int length and that many
 * bytes: the file, or the error text when the result is not "true". The others carry JSON.
 */
public class OZSCHDResponseSVGViewer extends OZSCHDResponseAbstract {
	private int type;
	private String jsonString;
	private String result;
	private String svg;
	private String fileName;
	private String filePath;
	private OZDataInputStream in;

	public OZSCHDResponseSVGViewer() {
		setClassName("oz.scheduler.cp.message.OZSCHDResponseSVGViewer");
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setJSONObject(JSONObject json) {
		jsonString = json == null ? null : json.toJSONString();
	}

	/** @param svg the result ("true" or "false") and the SVG text or the error. */
	public void setSVG(String[] svg) {
		this.result = svg[0];
		this.svg = svg[1];
	}

	/** @param content "result", "fileName" and "file", the path of the file to send. */
	public void setContent2(Hashtable content) {
		this.result = (String) content.get("result");
		this.fileName = (String) content.get("fileName");
		this.filePath = (String) content.get("file");
	}

	public String getJsonString() {
		return jsonString;
	}

	public String getResult() {
		return result;
	}

	public String getSVG() {
		return svg;
	}

	public String getExportFileName() {
		return fileName;
	}

	/** @return the stream of a file response, positioned at the length of the content. */
	public OZDataInputStream getInputStream() {
		return in;
	}

	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		out.writeInt(type);
		switch (type) {
			case 112:
				out.writeString(result);
				out.writeString(svg);
				break;
			case 115:
			case 118:
				out.writeString(result);
				out.writeString(fileName);
				writeContent(out);
				break;
			default:
				out.writeString(jsonString);
				break;
		}
	}

	private void writeContent(OZDataOutputStream out) throws IOException {
		File file = new File(filePath == null ? "" : filePath);
		if (!file.isFile()) {
			byte[] message = ("File not found : " + filePath).getBytes("UTF-8");
			out.writeInt(message.length);
			out.write(message);
			return;
		}
		out.writeInt((int) file.length());
		InputStream fileIn = new FileInputStream(file);
		try {
			StreamCopier.copy(fileIn, out);
		} finally {
			fileIn.close();
		}
	}

	public void read(OZDataInputStream in) throws IOException {
		type = in.readInt();
		switch (type) {
			case 112:
				result = in.readString();
				svg = in.readString();
				break;
			case 115:
			case 118:
				result = in.readString();
				fileName = in.readString();
				this.in = in;
				break;
			default:
				jsonString = in.readString();
				break;
		}
	}
}
