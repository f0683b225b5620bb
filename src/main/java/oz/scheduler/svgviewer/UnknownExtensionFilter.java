package oz.scheduler.svgviewer;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;

/**
 * 반환된 결과 파일 중에서 path확장자를 통하여 SVG를 제외한 파일을 걸러 내는 클래스.
 * 
 * 처리한 결과를 저장하는 에러마크 확장자 등을 걸러내는 클래스이다.
 * 
 * 
 */
public class UnknownExtensionFilter implements FileFilter
{
  /**
   * 무시할 확장자를 저장하는 Hashtable 객체.
   */
  public static Hashtable ignoredExtensions = new Hashtable();
  static
  {
    // Keys are compared with the text from the last dot, dot included, so they must keep the
    // leading dot and match case exactly.
    UnknownExtensionFilter.ignoredExtensions.put(".mark",
                                                 ".mark");
    UnknownExtensionFilter.ignoredExtensions.put(".json",
                                                 ".json");
    UnknownExtensionFilter.ignoredExtensions.put(".oz",
                                                 ".oz");
  }

  /**
   * 파일이 존재하고 무시할 확장자가 아닐 경우 true를 반환한다.
   * 
   * 무시할 확장자를 가진 문서(에러 마크파일 등)는 JSON으로 반환하지 않고 방치한다.
   * 
   * @param path 파일의 경로
   * @return SVG파일인지 비교하여 SVG파일이면 true를 반환한다.
   */
  public boolean accept(File path)
  {
    // A missing file is always rejected. A name without a dot is looked up whole, so it is kept.
    return path.exists() && UnknownExtensionFilter.ignoredExtensions.get(path.getName()
                                                                             .substring(Math.max(path.getName()
                                                                                            .lastIndexOf("."), 0))) == null;
  }
}
