/*
 * Runs the filterer's applyFilter on a SwingWorker background thread. When it finishes, the worker
 * refreshes the keep and filter-out counts and hides the mouse interceptor that RunAction showed.
 */
package jp.elvera.plugins.regionscorefilter;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

class FilterTask extends SwingWorker<Void, Void> {

	final RegionScoreFilter filter;

	FilterTask(RegionScoreFilter app) {
		this.filter = app;
	}

	protected Void runFilter() {
		filter.filterer.applyFilter();
		return null;
	}

	@Override
	protected void done() {
		// get() rethrows whatever applyFilter threw. A cancellation or an interruption is only
		// logged, while an execution failure is logged and rethrown unchecked on the event thread.
		try {
			get();

			filter.updateCounts();

		} catch (CancellationException cancel) {
			RegionScoreFilter.LOG.log(Level.INFO, "Catch CancellationException.", cancel);

		} catch (InterruptedException ie) {
			RegionScoreFilter.LOG.log(Level.INFO, "Catch InterruptedException.", ie);

		} catch (ExecutionException ee) {
			RegionScoreFilter.LOG.log(Level.WARNING, "Catch ExecutionException.", ee);
			throw new RuntimeException(ee);

		} finally {
			// This sits in finally so the frame is unblocked on every outcome, including a cancel
			// from dispose.
			FrameworkComponentUtilities.hideMouseInterceptor();
		}
	}

	@Override
	protected Void doInBackground() {
		return runFilter();
	}

}
