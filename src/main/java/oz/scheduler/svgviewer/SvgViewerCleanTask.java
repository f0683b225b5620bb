/*
 * Runs one pass of expired-repository cleanup as a Runnable, passing its logger to the repository
 * cleaner obtained from PropertiesManager and logging the message of any exception.
 */
package oz.scheduler.svgviewer;

import org.apache.log4j.Category;

import oz.scheduler.main.PropertiesManager;

/**
 * SvgViewerRepositoryClean를 Thread로 생성하기 위한 Runnable을 구현한 클래스.
 * 
 */
public class SvgViewerCleanTask implements Runnable
{
  private Category logger = null;

  public SvgViewerCleanTask()
  {

  }
  
  public SvgViewerCleanTask(Category inLogger)
  {
    logger = inLogger;
  }

  public void run()
  {
    try
    {
      PropertiesManager.getSVGViewerRepositoryClean()
                       .cleanExpiredRepository(logger);
    }
    catch (Exception e)
    {
      // Only the message is logged, and run returns without rethrowing.
      logger.error(e.getMessage());
    }
  }
}
