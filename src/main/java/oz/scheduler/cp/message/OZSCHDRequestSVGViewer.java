/*
 * Request message for the SVG viewer, sent by a client and run on the server. write and read carry
 * an int type and then the fields that type uses. On the server, fetchMessage sends the request to
 * the SvgViewerFacade singleton, puts the result into an OZSCHDResponseSVGViewer and writes that
 * back. Type 110 creates a new token on the server, and every later type sends a token back with
 * its JSON or export token.
 */
package oz.scheduler.cp.message;

import java.io.IOException;
import java.rmi.dgc.VMID;

import org.apache.log4j.Category;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.scheduler.SchedulerException;
import oz.scheduler.cp.IMessageConst;
import oz.scheduler.svgviewer.SvgViewerFacade;
import oz.scheduler.svgviewer.SvgViewerJsonLoader;
import oz.util.SortProperties;

public class OZSCHDRequestSVGViewer extends OZSCHDRequestAbstract implements IMessageConst {
	static private final Category	logger							= Category.getInstance("oz.OZSCHDRequestSVGViewer");

	/**
	 * The type picks both the field layout in read and write and the facade call in fetchMessage;
	 * the codes used are 110 to 118.
	 */
	private int						type;

	public int getType() {
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Sent by every handled type except 110, for which fetchMessage creates a new value on the
	 * server.
	 */
	private String	token	= "";
	private String	jsonString;
	private String	exportToken;
	private String	alias;

	public void setJsonString(String param) {
		this.jsonString = param;
	}

	public String getJsonString() {
		return this.jsonString;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setExportToken(String token) {
		this.exportToken = token;
	}

	/**
	 * constructor
	 */
	public OZSCHDRequestSVGViewer() {
		super();
		setClassName("oz.scheduler.cp.message.OZSCHDRequestSVGViewer");
	}

	/**
	 * Receive a request message from a client and fetch the data requested
	 * 
	 * @param out
	 *            Data output stream
	 * @throws SchedulerException
	 * @throws IOException
	 */
	public void fetchMessage(OZDataOutputStream out) throws SchedulerException, IOException {
		try {
			logger.debug("Reading Message is successfully completed");

			OZSCHDResponseSVGViewer response = new OZSCHDResponseSVGViewer();
			response.setVersion(getVersion());
			response.setType(getType());
			logger.debug("Function Type ["+OZSCHDRequestAbstract.getTypeName(getType())+"]");

			SvgViewerFacade facade = SvgViewerFacade.getInstance();
			switch (type) {
				case 110:
					// Each 110 request gets a new token that is passed to newFrame; no token is
					// read from the client for this type.
					token = generateToken();
					try {
						// Only the "param" section of the JSON is loaded, and newFrame gets an
						// empty SortProperties as its other argument. Any failure, checked or not,
						// becomes a SchedulerException with the original as its cause.
						SortProperties paraProp = SvgViewerJsonLoader.loadProperties(jsonString, "param");
						response.setJSONObject(facade.newFrame(new SortProperties(), paraProp, token, alias));
					}
					catch(Exception e) {
						throw new SchedulerException(e.toString(), e);
					}
					break;
				case 111:
					response.setJSONObject(facade.checkStatus(token, jsonString));
					break;
				case 112:
					response.setSVG(facade.getPage(token, jsonString));
					break;
				case 113:
					response.setJSONObject(facade.requestExport(token, jsonString));
					break;
				case 114:
					response.setJSONObject(facade.checkExport(token, jsonString));
					break;
				case 115:
					// Types 115 and 118 use exportToken in place of jsonString and fill the
					// response's second content field instead of its JSON object.
					response.setContent2(facade.getExport(token, exportToken));
					break;
				case 116:
					response.setJSONObject(facade.requestPrint(token, jsonString));
					break;
				case 117:
					response.setJSONObject(facade.checkPrint(token, jsonString));
					break;
				case 118:
					response.setContent2(facade.getPrint(token, exportToken));
					break;
				// For an unknown type no facade call is made, but a response carrying the
				// request's version and type is still written.
				default:
					break;
			}
			response.write(out);
			out.flush(); /* We need this !!! */

		}
		catch (SchedulerException he) {
			logger.error("Exception occured during fetching", he);
			throw he;
		}
		catch (IOException e) {
			logger.error("Exception occured during fetching", e);
			throw new SchedulerException(20701000, e.getMessage());
		}
	}

	/**
	 * Reading Message Instance via Network
	 */
	public void read(OZDataInputStream in) throws IOException {
		try {

			super.read(in);
			this.type = in.readInt();
			// Fields must be read per type in exactly the order write sends them, since the stream
			// has no field markers; adding a type means updating read, write and fetchMessage
			// together.
			switch (type) {
				case 110:
					jsonString = in.readString();
					alias = in.readString();
					break;
				case 111:
					this.token = in.readString();
					jsonString = in.readString();
					break;
				case 112:
					this.token = in.readString();
					jsonString = in.readString();
					break;
				case 113:
					this.token = in.readString();
					jsonString = in.readString();
					break;
				case 114:
					this.token = in.readString();
					jsonString = in.readString();
					break;
				case 115:
					this.token = in.readString();
					exportToken = in.readString();
					break;
				case 116:
					this.token = in.readString();
					jsonString = in.readString();
					break;
				case 117:
					this.token = in.readString();
					jsonString = in.readString();
					break;
				case 118:
					this.token = in.readString();
					exportToken = in.readString();
					break;
				default:
					break;
			}
		}
		catch (IOException e) {
			logger.error("Error occured during reading Message via network", e);
			throw e;
		}
	}

	/**
	 * Sending Message Instance via Network
	 */
	public void write(OZDataOutputStream out) throws IOException {
		super.write(out);
		// The type is written first so the receiver's read can decide which fields follow.
		out.writeInt(this.type);
		switch (type) {
			case 110:
				out.writeString(jsonString);
				// Type 110 sends jsonString and alias but no token, since the server creates the
				// token.
				out.writeString(alias);
				break;
			case 111:
				out.writeString(this.token);
				out.writeString(jsonString);
				break;
			case 112:
				out.writeString(this.token);
				out.writeString(jsonString);
				break;
			case 113:
				out.writeString(this.token);
				out.writeString(jsonString);
				break;
			case 114:
				out.writeString(this.token);
				out.writeString(jsonString);
				break;
			case 115:
				out.writeString(this.token);
				out.writeString(exportToken);
				break;
			case 116:
				out.writeString(this.token);
				out.writeString(jsonString);
				break;
			case 117:
				out.writeString(this.token);
				out.writeString(jsonString);
				break;
			case 118:
				out.writeString(this.token);
				out.writeString(exportToken);
				break;
			default:
				break;
		}

	}

	private String generateToken() {
		VMID id = new VMID();
		String vmID = id.toString();
		// Keeps only the text after the last colon of the VMID string. For example, "a:b:c" at
		// 1000 ms gives "1000c"; with no colon, lastIndexOf returns -1 and the whole string is
		// kept.
		vmID = vmID.substring(vmID.lastIndexOf(":") + 1);
		return System.currentTimeMillis() + vmID;
	}

}
