package oz.scheduler.svgviewer;

import java.util.Hashtable;

import org.json.simple.JSONObject;

import oz.scheduler.SchedulerException;
import oz.util.SortProperties;

/**
 * 외부에서 SVG Viewer를 사용할 수 있게 만든 클래스.<br />
 * <br />
 * Singleton으로 구현됨.
 * 
 * 
 */
public class SvgViewerFacade
{
  /**
   * The single shared instance, created on the first getInstance call and returned by every later
   * call.
   */
  private static SvgViewerFacade instance = null;

  /**
   * Instance 가져오기.
   * 
   * Instance가 없으면 생성하여 반환한다.
   */
  public static SvgViewerFacade getInstance()
  {
    if (instance == null)
    {
      instance = new SvgViewerFacade();
    }
    return instance;
  }

  /**
   * Service Layer 접근을 위한 멤버 변수.
   */
  private SvgViewerApi dataAccess = new SvgViewerApi();

  /**
   * Each method below serves the request of its name, passing its arguments to one SvgViewerApi
   * call and returning that result unchanged. SchedulerException from the service passes through
   * to the caller.
   */
  public JSONObject newFrame(SortProperties exportProps,
                             SortProperties paramProps, String taskName,
                             String alias)
    throws SchedulerException
  {
    return dataAccess.runConversion(exportProps, paramProps,
                                           taskName, alias);
  }

  /**
   * checkStatus, checkExport and getExport declare no checked exception, so the service calls
   * behind them cannot throw SchedulerException.
   */
  public JSONObject checkStatus(String taskName, String checkJson)
  {

    return dataAccess.getDocumentsInfo(taskName, checkJson);
  }

  public String[] getPage(String taskName, String pageJson)
    throws SchedulerException
  {
    return dataAccess.exportPage(taskName, pageJson);
  }

  public JSONObject requestExport(String taskName, String exportJson)
    throws SchedulerException
  {
    return dataAccess.startExportTask(taskName, exportJson);
  }

  public JSONObject checkExport(String taskName, String checkJson)
  {

    return dataAccess.queryExportStatus(taskName, checkJson);
  }

  public Hashtable getExport(String taskName, String exportToken)
  {
    return dataAccess.getExportFiles(taskName, exportToken);
  }

  public JSONObject requestPrint(String taskName,
                                       String printJson) throws SchedulerException
  {
    return dataAccess.startPrintTask(taskName, printJson);
  }

  public JSONObject checkPrint(String taskName, String checkJson)
    throws SchedulerException
  {
    return dataAccess.queryPrintStatus(taskName, checkJson);
  }

  public Hashtable getPrint(String taskName, String printToken)
    throws SchedulerException
  {
    return dataAccess.findPrintFile(taskName, printToken);
  }
}
