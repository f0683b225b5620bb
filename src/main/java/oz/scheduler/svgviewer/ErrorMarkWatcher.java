package oz.scheduler.svgviewer;

import java.io.File;

/**
 * 생성된 SVG페이지가 에러인지 확인하는 클래스.<br />
 * 에러마크를 추적하여 에러마크가 발생하면 에러가 발생한 파일이라고 판단한다.
 * 
 * 
 */
public class ErrorMarkWatcher implements Runnable
{
  private File[] files;
  private String[] paths;
  public boolean errorFound = false;

  public ErrorMarkWatcher(File[] mark)
  {
    files = mark;
    paths = new String[mark.length];
    for (int i = 0; i < mark.length; i++)
    {
      paths[i] = mark[i].getAbsolutePath();
    }
  }

  /**
   * 마크 파일 중 하나가 생길 때까지 기다리고, 그 파일이 에러마크이면 에러가 발생했다고 판단한다.
   */
  public void run()
  {
    boolean hasErrorMark = true;

    // Polls every 100 ms until any mark file exists or the thread is interrupted. The first
    // existing file in array order decides, and only a name equal to error.mark, ignoring case,
    // sets errorFound.
    while (hasErrorMark)
    {
      for (int i = 0; i < files.length; i++)
      {
        if (files[i].exists())
        {
          if (files[i].getName().equalsIgnoreCase("error.mark"))
          {
            errorFound = true;
          }
          hasErrorMark = false;
          break;
        }
      }
      // 잠시 멈춤
      try
      {
        Thread.sleep(100);
      }
      catch (InterruptedException e)
      {
        return;
      }
    }
  }
}
