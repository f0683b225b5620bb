package oz.scheduler.task;

import java.io.File;
import java.util.Vector;

/**
 * Describes one conversion: source and target files, output extension, format name and parameters.
 * Callers set the public fields directly.
 */
public class ConversionTask {
	public String extension = null; // the extension for the destination format
	public String formatName = null; // the name of the target format
	public StringBuffer outputBuffer = new StringBuffer();
	public String comment = ""; // description of this task
	public String filePath = null; // the input file path
	public String fileName = null; // the input file name
	public File sourceFile = null; // the input file
	public File destinationFile = null; // the output/target file
	public boolean isRemote = false;
	public boolean isSecure = false;
	public boolean isTemporary = false;
	public String directoryPath = null; // stores the directory path
	public Vector parameters = new Vector();

	public ConversionTask() { }

	/**
	 * 디렉토리 경로가 설정되지 않았는지 검사한다.
	 * 
	 * @return 디렉토리 경로가 없으면 true를 반환한다.
	 */
	public boolean hasNoDirectory() {
		return directoryPath == null;
	}

	/**
	 * 파일 경로로부터 파일명만 추출한다.
	 * 
	 * @param path 파일의 경로
	 */
	public void setFilePath(String path) {
		// When $OZ.# is present, only slashes before its last occurrence split the path. Example:
		// a/b/c$OZ.#x/y gives directory /a/b/ and file name c$OZ.#x/y.
		int pos1 = path.lastIndexOf("$OZ.#");
		int pos2;

		if (pos1 >= 0 )
		{
			pos2 = path.lastIndexOf("/", pos1);
		}
		else
		{
			pos2 = path.lastIndexOf("/");
		}

		// With no slash, or a slash only at index 0, the whole path becomes the file name and
		// directoryPath is left as it was. Example: /x.oz gives file name /x.oz.
		if (pos2 <= 0) {
			fileName = path;
		} else {
			String sub = path.substring(0, pos2 + 1);
			if (sub.startsWith("/"))
				directoryPath = sub;
			else
				directoryPath = "/" + sub;
			fileName = path.substring(pos2 + 1);
		}
	}

	/**
	 * 디렉토리 경로 설정.
	 * 
	 * @param path 디렉토리의 경로
	 */
	public void setDirectoryPath(String path) {
		            int pos1 = path.lastIndexOf("$OZ.#");
		            int pos2 = -1;
		      
		            if (pos1 < 0)
		            {
		            	pos2 = path.lastIndexOf("/");
		            }
		            else
		            {
		            	pos2 = path.lastIndexOf("/", pos1);
		
		            }				
		            // If no usable slash is found, directoryPath keeps its previous value.
		            if (pos2 > 0) {
						String sub = path.substring(0, pos2 + 1);
						// Unlike setFilePath, a path containing a colon, such as C:/dir/, is kept
						// as given with no leading slash added.
						if (sub.indexOf(":") != -1)
							directoryPath = sub;
						else if (sub.startsWith("/"))
							directoryPath = sub;
						else
							directoryPath = "/" + sub;
				}

	}

	/**
	 * 출력 확장자와 출력 포맷명을 설정한다.
	 * 
	 * @param outputExtension 출력할 파일 확장자
	 * @param outputFormat 출력할 포맷명
	 */
	public void setFormats(String outputExtension, String outputFormat) {
		// Extension and format name are mapped independently. Unknown values pass through
		// unchanged, so pdf stays pdf. hwp is mapped only as a format, to hml.
		if (outputExtension.equalsIgnoreCase("excel"))
			extension = "xls";
		else if (outputExtension.equalsIgnoreCase("word"))
			extension = "doc";
		else if (outputExtension.equalsIgnoreCase("text"))
			extension = "txt";
		else if (outputExtension.equalsIgnoreCase("tiff"))
			extension = "tif";
		else if (outputExtension.equalsIgnoreCase("eform_xml"))
			extension = "xml";
		else
			extension = outputExtension;

		if (outputFormat.equalsIgnoreCase("xls"))
			formatName = "excel";
		else if (outputFormat.equalsIgnoreCase("doc"))
			formatName = "word";
		else if (outputFormat.equalsIgnoreCase("txt"))
			formatName = "text";
		else if (outputFormat.equalsIgnoreCase("tif"))
			formatName = "tiff";
		else if (outputFormat.equalsIgnoreCase("hwp"))
			formatName = "hml";
		else
			formatName = outputFormat;
	}

	/**
	 * 파일 경로가 .xlsx 또는 출력 확장자로 끝나면 true를 반환한다.
	 * 
	 * @return 출력 파일이라고 판단되면 true, 아니면 false.
	 */
	public boolean isOutputFile() {
		// An excel task has extension xls, and ".xls" would not match a .xlsx path, so .xlsx is
		// accepted first. filePath must be set before this is called.
		if (filePath.endsWith(".xlsx"))
			return true;
		else
			return filePath.endsWith("." + extension);
	}

	/**
	 * 입력받은 format에 따라 확장자를 반환한다.
	 * 
	 * @param format 파일의 포맷
	 * @return format에 따른 확장자.
	 */
	public static String toFileExtension(String format) {
		// Matches the extension mapping in setFormats except eform_xml, which passes through
		// unchanged here.
		if (format.equalsIgnoreCase("excel"))
			return "xls";
		else if (format.equalsIgnoreCase("word"))
			return "doc";
		else if (format.equalsIgnoreCase("text"))
			return "txt";
		else if (format.equalsIgnoreCase("tiff"))
			return "tif";
		else
			return format;
	}

	/**
	 * 입력받은 포맷과 일치하는 확장자를 가진 ConversionTask가 있는지 검사.
	 * 
	 * @param format 검색할 포맷.
	 * @param tasks 검색할 ConversionTask 벡터
	 * @return task 벡터에 해당 포맷을 가진 ConversionTask가 있으면 해당 포맷이 들어있는 벡터의 위치를 반환,
	 *         아니면 -1을 반환.
	 */
	public static int indexOfFormat(String format, Vector tasks) {
		int i = 0;
		ConversionTask task = null;
		while (i < tasks.size()) {
			task = (ConversionTask) tasks.elementAt(i);
			// Matches on extension only, ignoring case. Every task in the vector must have
			// extension set.
			if (task.extension.equalsIgnoreCase(format))
				return i;
			i++;
		}
		return -1;
	}

	/**
	 * 객체가 ConversionTask의 인스턴스인지, 인스턴스이면서 같은 포맷을 가졌는지 비교한다.
	 */
	public boolean equals(Object obj) {
		ConversionTask compare = null;
		if (obj instanceof ConversionTask) {
			compare = (ConversionTask) obj;
			// Both extension and formatName must be non-null on both tasks, or the comparison
			// throws.
			if (compare.extension.equalsIgnoreCase(extension)) {
				if (compare.formatName.equalsIgnoreCase(formatName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 변환작업에서 사용할 변환 파라미터를 추가한다.
	 * 
	 * @param param
	 *            변환작업에서 사용할 변환 파라미터.
	 */
	public void addParameter(String param) {
		parameters.add(param);
	}
}
