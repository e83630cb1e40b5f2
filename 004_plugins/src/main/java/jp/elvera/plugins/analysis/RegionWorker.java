/*
 * Runs the single-region summary off the event thread. doInBackground calls
 * RegionSummarizer.buildOverlapRegion, and done, on the event thread, shows the one resulting
 * region in a SaveRegionWindow. Registering with the summarizer in the constructor lets its search
 * loops stop when the worker is cancelled. Cancellation and out-of-memory failures open no result
 * window, other failures are rethrown, and markIdle runs on every path except an interrupted get.
 */
package jp.elvera.plugins.analysis;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.ui.OutOfMemoryErrorDialog;
import jp.elvera.framework.ui.SaveRegionWindow;

import org.jdesktop.beansbinding.PropertyResolutionException;

class RegionWorker extends SwingWorker {
  final SummarizeWindow window;
  private RegionSummarizer summarizer;

  RegionWorker(SummarizeWindow w, RegionSummarizer s) {
    super();
    window = w;
    summarizer = s;

    summarizer.setWorker(this);
  }

  protected IRegion buildRegion() {
    return summarizer.buildOverlapRegion();
  }

  @Override
  protected void done() {
    IRegion res = null;
    try {
      // After a cancel, get throws instead of returning the partial region, so nothing is shown.
      res = (IRegion) get();
    } catch (CancellationException e) {
      SummarizeWindow.logger.log(Level.INFO, "Catch CancellationException.", e);
    } catch (InterruptedException e) {
      SummarizeWindow.logger.log(Level.WARNING, "Catch InterruptedException.", e);

      throw new RuntimeException(e);
    } catch (ExecutionException e) {
      SummarizeWindow.logger.log(Level.WARNING, "Catch ExecutionException.", e);

      Throwable cause = e.getCause();
      // Strips wrapper exceptions so that an out-of-memory error thrown deep inside the search is
      // detected.
      while ((cause instanceof PropertyResolutionException) || (cause instanceof InvocationTargetException)) {
        cause = cause.getCause();
      }
      if (cause instanceof OutOfMemoryError) {
        SummarizeWindow.logger.log(Level.WARNING, "Failed to create a region", cause);
        OutOfMemoryErrorDialog.showDialog(SwingUtilities.windowForComponent(window),
            "There is not enough memory to find sequences.");
      } else {
        SummarizeWindow.logger.log(Level.SEVERE, "Failed to create a region.", cause);
        // Any other failure propagates out of done() on the event thread, so the window is returned
        // to idle first.
        window.markIdle();
        throw new RuntimeException(cause);
      }
    }
    if (res != null) {
      new SaveRegionWindow(window, res).showWindow();
    }
    window.markIdle();
    // A SwingWorker runs only once, so the summarizer is dropped after its result has been handed
    // on.
    summarizer = null;
  }

  @Override
  protected Object doInBackground() {
    return buildRegion();
  }
}
