package oz.scheduler.svgviewer;

/**
 * SVG Viewer 임을 나타내는 예외 클래스.
 * 
 * 예외 상황을 구분하기 위해서 나누어 놓음.
 * 
 * 
 *
 */
public class SvgViewerException extends Exception
{

  /**
   * Carries only a message; no cause is kept.
   */
  public SvgViewerException(String message)
  {
    super(message);
  }
}
