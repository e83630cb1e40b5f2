/*
 * Background worker that runs the interval builder over each region of a region folder. On the
 * event dispatch thread it offers the list of results in a SaveRegionWindow titled
 * "Intervals(<folder text>)". Each result region takes the name of the region it was built from.
 * When done, it hides the mouse interceptor, enables the dialog's buttons again and drops its
 * references to the regions and the builder.
 */
package jp.elvera.plugins.analysis;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.SwingWorker;

import jp.elvera.framework.model.IRegion;
import jp.elvera.framework.ui.FrameworkComponentUtilities;
import jp.elvera.framework.ui.SaveRegionWindow;

/**
 * <p>Filename: RegionIntervalsWorker.java</p>
 *
 */
class RegionIntervalsWorker extends SwingWorker {
    private IRegion[] regions;
    private String title;
    private IntervalBuilder builder;
    final CreateIntervals intervals;
    
    RegionIntervalsWorker(CreateIntervals intervals, IntervalBuilder builder,
            IRegion[] regions, String text) {
        this.intervals = intervals;
        this.regions = regions;
        // Example: the folder text "Peaks" gives the title "Intervals(Peaks)".
        this.title = String.format("Intervals(%s)", text);
        this.builder = builder;
    }

    protected List computeRegions() {
        List list = new ArrayList();
        for (IRegion region : regions) {
            // Each IRegion is passed as the genome table that buildRegion reads, and the results
            // keep the input order.
            IRegion result = builder.buildRegion(region);
            result.setName(region.getName());
            list.add(result);
        }
        return list;
    }

    /**
     * 処理が完了しました。このメソッドはEDTで実行されます。
     */
    @Override
    public void done() {
        List regionList = null;
        try {
            // A cancellation leaves regionList null, so no window is shown, but input is still
            // restored below.
            regionList = (List) get();
        } catch(CancellationException e) {
            CreateIntervals.logger.log(Level.INFO, "Catch InterruptedException.", e);
        } catch (InterruptedException e) {
            CreateIntervals.logger.log(Level.WARNING, "Catch InterruptedException.", e);
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            CreateIntervals.logger.log(Level.WARNING, "Catch ExecutionException.", e);
            // Input is restored before the rethrow, because the rethrow skips the restore step
            // further down.
            restoreInput();
            throw new RuntimeException(e);
        }
        // The window, mouse interceptor and buttons are handled here because done() runs on the
        // EDT. The buttons were disabled before execute(). A cancelled run has no list to save.
        if (regionList != null) {
            new SaveRegionWindow(intervals.frame, regionList, title).showWindow();
        }
        restoreInput();
        // Clearing these lets the inputs be collected even while the worker itself is still held
        // in intervals.worker.
        regions = null;
        builder = null;
    }

    /**
     * Hides the mouse interceptor and enables the buttons that were disabled before execute().
     */
    private void restoreInput() {
        FrameworkComponentUtilities.hideMouseInterceptor();
        intervals.biologicalTableToggle.setEnabled(true);
        intervals.runButton.setEnabled(true);
        intervals.closeButton.setEnabled(true);
    }

    @Override
    protected Object doInBackground() {
        return computeRegions();
    }
}
