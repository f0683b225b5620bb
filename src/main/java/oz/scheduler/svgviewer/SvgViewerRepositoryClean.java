package oz.scheduler.svgviewer;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Category;

import oz.scheduler.main.PropertiesManager;

/**
 * SVG Viewer 파일 저장소를 정리하는 클래스
 * 
 */
public class SvgViewerRepositoryClean {
	public SvgViewerRepositoryClean() {
	}

	/**
	 * 저장소를 모두 정리한다.
	 * 
	 * @param logger
	 *            Logging용 객체.
	 */
	public void cleanRepository(Category logger) throws SvgViewerException {
		logger.debug("SVGViewerRepositoryClean init...");
		String svgViewerRepositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
		File repository = new File(svgViewerRepositoryPath);

		if (repository.exists()) {
			String[] dirs = repository.list();
			for (int i = 0; i < dirs.length; i++) {
				File entry = new File(svgViewerRepositoryPath + File.separator + dirs[i]);
				if (entry.exists())
					deleteRecursively(entry, logger);
			}
		}
	}

	/**
	 * Returns modifyTime moved forward by cleanTime minutes, in epoch milliseconds. Example: 0
	 * with cleanTime 30 gives 1,800,000.
	 */
	private long addMinutes(long modifyTime, int cleanTime) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(modifyTime));
		cal.add(Calendar.MINUTE, cleanTime);
		return cal.getTime().getTime();
	}

	/**
	 * 사용기간이 만료된 저장소를 정리한다.
	 * 
	 * 작업폴더의 마지막 변경시각과 properties파일에 설정된 SvgViewerRepositoryCleanTime 값을 더해서 저장소가
	 * 지워야하는지 검사한다.
	 * 
	 * @param logger
	 *            Logging용 객체.
	 */
	public void cleanExpiredRepository(Category logger) throws SvgViewerException {
		String svgViewerRepositoryPath = PropertiesManager.getSVGViewerRepositoryPath();
		int dirAlivePeriod = PropertiesManager.getSVGViewerRepositoryCleanTime();
		long nowTime = System.currentTimeMillis();
		File repository = new File(svgViewerRepositoryPath);

		if (repository.exists()) {
			String[] dirs = repository.list();
			for (int i = 0; i < dirs.length; i++) {
				File entry = new File(svgViewerRepositoryPath + File.separator + dirs[i]);
				if (entry.exists()) {
					// An entry is deleted only when now is strictly later than its last-modified
					// time plus the configured minutes. An entry exactly at the limit is kept
					// until the next run.
					if (nowTime > addMinutes(entry.lastModified(), dirAlivePeriod))
						deleteRecursively(entry, logger);
				}
			}
		}
	}

	/**
	 * 파일 또는 폴더를 삭제한다.
	 * 
	 * 하위파일과 폴더도 모두 삭제한다.
	 * 
	 * @param fileOrDirectory
	 *            삭제할 파일 또는 폴더.
	 * @param logger
	 *            Logging용 객체.
	 */
	private void deleteRecursively(File fileOrDirectory, Category logger) {
		File[] timeStampDirs = fileOrDirectory.listFiles();
		for (int i = 0; i < timeStampDirs.length; i++) {
			if (timeStampDirs[i].isDirectory())
				deleteRecursively(timeStampDirs[i], logger);
			else
				timeStampDirs[i].delete();
		}
		// Children are removed first because File.delete removes only an empty directory.
		fileOrDirectory.delete();
	}
}
