package oz.scheduler.task;

import oz.util.SortProperties;

public class TaskArguments {
	public String propertyPrefix = null; // Property 선언 prefix.
	public String description = null; // 변환 작업 설명.
	public String label = null; // 변환 작업 레이블 텍스트.
	public String[] argNames = null; // 인자 명
	public String[] argValues = null; // 인자 값

	/**
	 * 생성자.
	 * 
	 * @param prefix properties 파일에 설정된 prefix
	 * @param desc 작업에대한 설명
	 * @param label 작업에대한 label
	 */
	public TaskArguments(String prefix, String desc, String label) {
		propertyPrefix = prefix;
		this.label = label;
		description = desc;
	}

	/**
	 * 인자를 파싱한다. properties 파일에 설정된 prefix를 기준으로 인자의 이름과 값을 구한다.
	 * 
	 * @param prop properties 객체
	 * @return argNames 길이, 즉 인자의 개수를 반환한다.
	 */
	public int parseArguments(SortProperties prop) {
		int nArgs = 0;
		try {
			// A missing or non-numeric <prefix>.pcount leaves the count at 0, giving empty arrays.
			nArgs = Integer.parseInt(prop.getProperty(propertyPrefix
					+ ".pcount"));
		} catch (Exception e) {
		}
		argNames = new String[nArgs];
		argValues = new String[nArgs];
		String line = null;
		int index = 0;
		for (int i = 0; i < nArgs; i++) {
			// Reads <prefix>.args1 through .argsN, each split at the first = into name and value.
			// A line without = leaves both entries null.
			line = prop.getProperty(propertyPrefix + ".args" + (i + 1), "");
			index = line.indexOf("=");
			if (index >= 0) {
				argNames[i] = line.substring(0, index);
				argValues[i] = line.substring(index + 1);
			}
		}
		return nArgs;
	}

	/** 인자 수 반환. */
	public int getArgumentCount() {
		// argNames is null until parseArguments has run, so calling this earlier throws.
		return argNames.length;
	}
}
