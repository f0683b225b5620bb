/*
 * Reads a binary SDM file while holding a per-file semaphore, and returns the first section's
 * parameter names paired with values stored at the end of the file. readParameters opens the
 * stream and has readHeader check the format number. It then walks each section in order, keeping
 * only the names from the first section's two parameter lists and the attribute and class counts
 * of each index. readPayload consumes the index records those counts describe, and after that one
 * optional string is read for each kept name. The file is read strictly in sequence, so each read
 * must match the writer's layout or later values come from the wrong offsets.
 */
package oz.framework.sdm;

import com.forcs.util.OZSemaphore;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import oz.dm.Parameter;
import oz.dm.VersionInfo;
import oz.framework.errorcode.OZErrorCode;
import oz.framework.cp.io.OZDataInputStream;

public class SdmParameterLoader {
	/**
	 * method: readParameters
	 * 
	 * @param metaRoot
	 * @param sdmFileName
	 * @throws SdmException
	 */
	public synchronized Parameter[] readParameters(String metaRoot, String sdmFileName)
			throws SdmException {
		OZDataInputStream diStream = null;
		
		// Prefixing a slash makes "a.sdm" and "/a.sdm" share one semaphore key and join to the
		// same path, metaRoot + "/a.sdm".
		if(!sdmFileName.startsWith("/")) {
			sdmFileName = "/" + sdmFileName;
		}
		OZSemaphore sdmSemaphore = OZSemaphore.getInstance(sdmFileName);
		// acquire comes before the try, so the finally releases only a semaphore that was actually
		// acquired, whether parsing succeeds or throws.
		sdmSemaphore.acquire();
		String fileName = metaRoot + sdmFileName;
		try {
			int lv_targetClasses[] = null;
			int[] lv_numOfAttribute = null;
			String targetClass = "";
			
			Vector varNames = new Vector();
			String osvgLocation = null;
			String language = null;
			String chaSetEncoding = null;
			int lv_versionNumber = 0;
			diStream = new OZDataInputStream(new BufferedInputStream(new FileInputStream(fileName)));
			readHeader(diStream);
			// read Parameter
			
			int lv_numberOfIndex = diStream.readInt();
			// Index 0 is filled from the first section below, so these arrays are used on the
			// assumption that there is at least one index.
			lv_numOfAttribute = new int[lv_numberOfIndex];
			lv_targetClasses = new int[lv_numberOfIndex];

			// These three strings are read only to move the stream forward; none of them is used
			// afterwards.
			osvgLocation = diStream.readUTF2();
			language = diStream.readUTF2();
			chaSetEncoding = diStream.readUTF2();
			int countOfParameter = diStream.readInt();
			targetClass = "";
			int opCode = -1 ;
			// Each parameter record holds an op code, an int, the name, a flag and, only when the
			// op code is 2, one more string; only the name is kept.
			for (int i = 0; i < countOfParameter; i++) {
				opCode = diStream.readInt();
				diStream.readInt();
					
				varNames.add((diStream.readUTF2()));
				diStream.readBoolean();
				if( opCode == 2) {
					diStream.readUTF2();
				}
				
			}
			
			// A second list with the same record layout follows, and its names are appended after
			// the first list's, which fixes the result order.
			countOfParameter = diStream.readInt();
			for (int i = 0; i < countOfParameter; i++) {
				opCode = diStream.readInt();
				diStream.readInt();
					
				varNames.add((diStream.readUTF2()));
				diStream.readBoolean();
				if( opCode == 2) {
					diStream.readUTF2();
				}
				
			}		
			
			// Each pass overwrites lv_targetClasses[0], so only the last record's class number
			// survives; with attributes carrying classes 4, 7 and 9, the stored value is 9.
			lv_numOfAttribute[0] = diStream.readInt();
			for (int j = 0; j < lv_numOfAttribute[0]; j++) {
				int type = diStream.readInt();
				lv_targetClasses[0] = diStream.readInt();
				targetClass = diStream.readUTF2();
			}

			// the remaining classes are read only to reach the parameter values
			for (int i = 1; i < lv_numberOfIndex; i++) {
				// Later sections start with a class name, a query and a URI, then carry the same
				// two parameter lists, whose names are discarded here.
				String className = diStream.readUTF2();
				String targetQuery = diStream.readUTF2();
				
				String constantURI = diStream.readUTF2();
				countOfParameter = diStream.readInt();
				for (int j = 0; j < countOfParameter; j++) {
					opCode = diStream.readInt();
					diStream.readInt();
					diStream.readUTF2();
					diStream.readBoolean();
					if( opCode == 2) {
						diStream.readUTF2();
					}					
				}
				
				countOfParameter = diStream.readInt();
				for (int j = 0; j < countOfParameter; j++) {
					opCode = diStream.readInt();
					diStream.readInt();
					diStream.readUTF2();
					diStream.readBoolean();
					if( opCode == 2) {
						diStream.readUTF2();
					}					
				}
				
				// As for index 0, the count and the last class number are kept because readPayload
				// needs them to size its skip.
				lv_numOfAttribute[i] = diStream.readInt();
				for (int j = 0; j < lv_numOfAttribute[i]; j++) {
					int attributeNo = diStream.readInt();
					lv_targetClasses[i] = diStream.readInt();
					String attributeName = diStream.readUTF2();
				}
			}

			int dataVersion = diStream.readInt();
			// readPayload has to consume exactly the index records, so that the stream ends on the
			// first value flag.
			readPayload(diStream, lv_numberOfIndex,
					lv_numOfAttribute, lv_targetClasses);
			
			Parameter[] dmParams = new Parameter[varNames.size()];
			String lv_value = null;
			for (int i = 0; i < dmParams.length; i++) {

				String name = (String) varNames.elementAt(i);
				lv_value = "";
				// A true flag leaves the empty string, and false means a value string follows;
				// flags come in varNames order, so the i-th flag belongs to the i-th name.
				if (diStream.readBoolean() != true) {
					lv_value = diStream.readUTF2();

				}
				dmParams[i] = new Parameter(name, lv_value);
			}

			return dmParams;

		} catch (IOException e) {
				// I/O failures use the same code as a rejected header.
				throw new SdmException(OZErrorCode.MNGR_DATAMODULE_NOT_SUPPORT,
						e.getMessage());
			
		} finally {
			sdmSemaphore.release();
			if (diStream != null) {
				try {
					diStream.close();
				} catch (Exception ee) {
				}
			}

		}

	}

	/**
	 * Reads the version string, format number, type string and type number; only the format number
	 * is compared with VersionInfo.STREAMING, and the other three are read just to advance the
	 * stream.
	 */
	private void readHeader(OZDataInputStream diStream)
			throws IOException, SdmException {
		String version = diStream.readUTF2();
		int lv_intVersion = diStream.readInt();

		if (lv_intVersion != VersionInfo.STREAMING) {
			throw new SdmException(OZErrorCode.MNGR_DATAMODULE_NOT_SUPPORT,
					"unknown SDM file format.");

		}
		String type = diStream.readUTF2();
		int lv_intType = diStream.readInt();
	}

	/**
	 * Skips the index data that precedes the parameter values.
	 */
	private void readPayload(OZDataInputStream diStream, int lv_numberOfIndex,
			int[] lv_numOfAttribute, int[] lv_numOfFirstParams)
			throws IOException {
		// For each index this skips attribute count × the class number passed as the third array,
		// in records of two ints; 2 attributes with class number 3 skip 6 records, which is 12
		// ints.
		for (int i = 0; i < lv_numberOfIndex; i++) {
			for (int k = 0; k < lv_numOfAttribute[i]; k++) {
				for (int j = 0; j < lv_numOfFirstParams[i]; j++) {
					diStream.readInt();
					diStream.readInt();
							
				}
			}
		}
	}

}
