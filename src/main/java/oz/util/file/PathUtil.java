package oz.util.file;

import java.io.File;

public class PathUtil {

	/**
	 * Turns every separator into the one of this system and folds doubled separators.
	 */
	public static String normalize(String path) {
		String normal = path.replace('\\', File.separatorChar).replace('/', File.separatorChar);
		String doubled = File.separator + File.separator;
		while (normal.indexOf(doubled) >= 0) {
			normal = normal.replace(doubled, File.separator);
		}
		return normal;
	}
}
