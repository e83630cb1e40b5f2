/*
 * Runs TiedGeneCorrelator.applyThresholds on a SwingWorker background thread and afterwards tells
 * the owner whether any measurement passed the thresholds. doInBackground delegates to runFilter.
 * done then runs on the event dispatch thread, checks the outcome through get and hides the mouse
 * interceptor in its finally block, whatever the outcome.
 */
package jp.elvera.plugins.analysis;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

class FilterWorker extends SwingWorker
{
    /**
     * The thresholds are captured at construction, so a worker always applies the values it was
     * created with, even if the histogram changes while it runs.
     */
    private TiedGeneCorrelator analysis;
    private Float lowerThreshold;
    private Float upperThreshold;
    final GenesTiedInParameter owner;

    /**
     * Ctor.
     * 
     * @param owner
     * @param analysis
     * @param lowerThreshold
     * @param upperThreshold
     */
    public FilterWorker(final GenesTiedInParameter owner, 
    					final TiedGeneCorrelator analysis,
                        final Float lowerThreshold,
                        final Float upperThreshold)
    {
        super();
        this.owner = owner;
        this.analysis = analysis;
        this.lowerThreshold = lowerThreshold;
        this.upperThreshold = upperThreshold;
    }

    protected Void runFilter()
    {
        this.analysis.applyThresholds(this.lowerThreshold, this.upperThreshold);
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.SwingWorker#done()
     */
    @Override
    protected void done()
    {
        try {
            // A cancelled worker returns without updating the owner; the finally block still hides
            // the mouse interceptor.
            if (isCancelled()) {
                return;
            }
            // Check if exceptions has been thrown in doInBackground().
            get();
            // The data persister is enabled only when at least one measurement ID passed the
            // filter.
            this.owner.updateDataPersisterState(this.analysis.getFilteredIds().length > 0);
        }
        catch (CancellationException e) {
            GenesTiedInParameter.logger.log(Level.INFO,
                  "Catch CancellationException.",
                  e);
        }
        catch (InterruptedException e) {
            GenesTiedInParameter.logger.log(Level.INFO,
                  "Catch InterruptedException.",
                  e);
        }
        catch (ExecutionException e) {
            GenesTiedInParameter.logger.log(Level.WARNING,
                  "Catch ExecutionException.",
                  e);
            // A failure inside applyThresholds is logged and then rethrown as an unchecked
            // exception on the event dispatch thread.
            throw new RuntimeException(e);
        }
        finally {
            FrameworkComponentUtilities.hideMouseInterceptor();
        }
    }

	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	protected Object doInBackground() {
        return runFilter();
	}
}
