package oz.scheduler.svgviewer;

import java.io.File;
import java.rmi.dgc.VMID;

import oz.scheduler.main.PropertiesManager;

/**
 * SVG Viewer 파일 작업을 위한 기능을 모아 놓은 클래스.
 * 
 * 
 */
public class SvgViewerFileUtil
{
  public static String filePathKey = "filePath";
  public static String fileNameKey = "fileName";

  /**
   * 저장할 디렉토리나 파일명등을 구분하기 위한 고유한 문자열을 생성한다.
   * 
   * @return 고유한 키 문자열
   */
  public static String generateUniqueId()
  {
    String vmid = new VMID().toString();
    // Keeps the text after the last colon of the VMID and prefixes the current milliseconds, so
    // ids vary both by time and by VMID.
    vmid = vmid.substring(vmid.lastIndexOf(":") + 1);
    return new StringBuffer().append(System.currentTimeMillis())
                             .append(vmid).toString();
  }

  /**
   * SVG를 위한 파일 작업을 준비한다.
   * 
   * 해당 파일 작업을 위한 폴더를 따로 만들고 파일명을 중복되지 않게 설정한다.
   * 
   * @param confIndexType
   *          properties 파일에 설정된 파일 경로 Type
   * @param rand
   *          JSON으로 반환된 작업 이름
   * @return 작업폴더의 경로 + 파일명
   */
  public static String[] buildPaths(int confIndexType, String rand)
  {
    // paths[0] is the working folder, ending in a separator. paths[1] is the generated file name,
    // left null unless confIndexType is 3 or 4.
    String[] paths = new String[2];
    StringBuffer buffer = new StringBuffer();
    buffer.append(PropertiesManager.getSVGViewerRepositoryPath());
    buffer.append(File.separator);
    buffer.append(rand);
    buffer.append(File.separator);

    // Type 3 works under rand/exports/<id>/ and type 4 under rand/svgs/<id>/. Any other type
    // yields just repository/rand/.
    switch (confIndexType)
    {
      case 3 :
        paths[1] = SvgViewerFileUtil.generateUniqueId();
        buffer.append("exports");
        buffer.append(File.separator);
        buffer.append(paths[1]);
        buffer.append(File.separator);
        break;
      case 4 :
        paths[1] = SvgViewerFileUtil.generateUniqueId();
        buffer.append("svgs");
        buffer.append(File.separator);
        buffer.append(paths[1]);
        buffer.append(File.separator);
        break;
    }
    paths[0] = buffer.toString();
    return paths;
  }
}
