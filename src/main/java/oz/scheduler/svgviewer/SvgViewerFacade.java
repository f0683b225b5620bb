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
   * Each method below passes its arguments to one SvgViewerApi call and returns that result
   * unchanged. SchedulerException from the service passes through to the caller.
   */
  public JSONObject createJson(SortProperties indexProp,
                                        SortProperties targetProp, String targetFilePath,
                                        String logPrefix)
    throws SchedulerException
  {
    return dataAccess.runConversion(indexProp, targetProp,
                                           targetFilePath, logPrefix);
  }

  /**
   * getJson, readJsonQuietly and getTable declare no checked exception, so the service calls
   * behind them cannot throw SchedulerException.
   */
  public JSONObject getJson(String user_id, String rand)
  {

    return dataAccess.getDocumentsInfo(user_id, rand);
  }

  public String[] getNames(String user_id, String request)
    throws SchedulerException
  {
    return dataAccess.requestDocument(user_id, request);
  }

  public JSONObject readJson(String documentName, String logPrefix)
    throws SchedulerException
  {
    return dataAccess.startExportTask(documentName, logPrefix);
  }

  public JSONObject readJsonQuietly(String rand, String logPrefix)
  {

    return dataAccess.queryExportStatus(rand, logPrefix);
  }

  public Hashtable getTable(String rand, String logPrefix)
  {
    return dataAccess.getExportFiles(rand, logPrefix);
  }

  public JSONObject fetchJson(String documentName,
                                       String logPrefix) throws SchedulerException
  {
    return dataAccess.startSvgTask(documentName, logPrefix);
  }

  public JSONObject loadJsonOrThrow(String rand, String logPrefix)
    throws SchedulerException
  {
    return dataAccess.queryExportErrorStatus(rand, logPrefix);
  }

  public Hashtable loadTable(String documentName, String logPrefix)
    throws SchedulerException
  {
    return dataAccess.findExportFile(documentName, logPrefix);
  }
}
