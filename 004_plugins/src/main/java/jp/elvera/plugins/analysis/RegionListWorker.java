/*
 * Runs the multi-region summary off the event thread. doInBackground calls
 * RegionSummarizer.buildRegionList, and done, back on the event thread, opens a SaveRegionWindow
 * for the resulting list, titled with the summarizer's name. The constructor registers this worker
 * with the summarizer so the search loops can notice cancellation. Cancellation and out-of-memory
 * failures end with no result window, and other failures are rethrown. markIdle is called on every
 * path except an interrupted get.
 */
package jp.elvera.plugins.analysis;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SaveRegionWindow;

import org.jdesktop.beansbinding.PropertyResolutionException;

class RegionListWorker extends SwingWorker {
  final SummarizeWindow window;
  private RegionSummarizer summarizer;

  RegionListWorker(SummarizeWindow w, RegionSummarizer s) {
    super();
    window = w;
    summarizer = s;

    summarizer.setWorker(this);
  }

  protected List buildRegions() {
    return summarizer.buildRegionList();
  }

  @Override
  protected void done() {
    List res = null;
    try {
      // After a cancel, get throws CancellationException instead of returning the partial list the
      // search stopped with, so no window opens.
      res = (List) get();
    } catch (CancellationException e) {
      SummarizeWindow.logger.log(Level.INFO, "Catch CancellationException.", e);
    } catch (InterruptedException e) {
      SummarizeWindow.logger.log(Level.WARNING, "Catch InterruptedException.", e);

      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      SummarizeWindow.logger.log(Level.WARNING, "Catch ExecutionException.", e);

      Throwable cause = e.getCause();
      // Unwraps reflection and binding wrappers so that an out-of-memory error raised deep inside
      // the search is still recognised.
      while ((cause instanceof PropertyResolutionException) || (cause instanceof InvocationTargetException)) {
        cause = cause.getCause();
      }
      if (cause instanceof OutOfMemoryError) {
        SummarizeWindow.logger.log(Level.WARNING, "Failed to create a region", cause);
        OutOfMemoryErrorDialog.showDialog(SwingUtilities.windowForComponent(window),
            "There is not enough memory to find sequences.");
      } else {
        SummarizeWindow.logger.log(Level.SEVERE, "Failed to create a region.", cause);
        // Any other failure propagates out of done() on the event thread, so the window is marked
        // idle first.
        window.markIdle();
        throw new RuntimeException(cause);
      }
    }
    if (res != null) {
      new SaveRegionWindow(window, res, String.format("Summarized(%s)", summarizer.getName())).showWindow();
    }
    window.markIdle();
    // Cleared only after the save window has read the summarizer's name.
    summarizer = null;
  }

  @Override
  protected Object doInBackground() {
    return buildRegions();
  }
}
