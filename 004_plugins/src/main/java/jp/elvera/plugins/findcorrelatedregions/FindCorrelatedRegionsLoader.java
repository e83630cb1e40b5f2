/*
 * Opens the plugin window as a SwingWorker. Construction shows the main frame's mouse interceptor,
 * and the background step builds a parameter from the plugin config. done() then runs on the event
 * thread. It seeds the parameter with the selected series' measurement list and dataset, and
 * builds, sizes and shows the window. Every exit path of done() hides the interceptor again,
 * including cancellation and failure.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.Dimension;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.FrameworkComponentUtilities;

class FindCorrelatedRegionsLoader extends SwingWorker {
    private FindCorrelatedRegionsParameter parameter;

    final FindCorrelatedRegions regions;

    FindCorrelatedRegionsLoader(FindCorrelatedRegions regions) {
        super();
        this.regions = regions;
        FrameworkComponentUtilities.showMouseInterceptor(SubioPlatform
            .getInstance().getMainFrame());
    }

    /**
     * The parameter travels to done() through the field rather than the worker result, so get()
     * yields null.
     */
    protected FindCorrelatedRegionsParameter loadParameter() {
        parameter = new FindCorrelatedRegionsParameter(regions.config);
        return null;
    }

    @Override
    protected void done() {
        if (isCancelled()) {
            FrameworkComponentUtilities.hideMouseInterceptor();
            return;
        }
        // get() is called only to surface a background failure; an ExecutionException is logged
        // with its cause and rethrown unchecked.
        try {
            get();
        } catch (InterruptedException e) {
            FrameworkComponentUtilities.hideMouseInterceptor();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            FrameworkComponentUtilities.hideMouseInterceptor();
            FindCorrelatedRegions.logger.log(Level.WARNING, "", e.getCause());
            throw new RuntimeException();
        }

        ISeries series =
            SubioPlatform.getInstance().getSeriesManager()
                .getSelectedElement();
        // With no selected series the parameter keeps a null list and dataset, so isReady stays
        // false. setDataset also restores the saved pairs.
        if (series != null) {
            parameter.setMeasurementList(series.getSelectedMeasurementList());
            parameter.setDataset(series.getSelectedDataset());
        }
        regions.window =
            new FindCorrelatedRegionsWindow(
                new FindCorrelatedRegionsModel(), parameter, regions.icon, regions.config);

        regions.window.pack();

        // The width follows the packed preferred width while the height is fixed at 680 pixels.
        regions.window.setSize(new Dimension(regions.window.getPreferredSize().width,
            680));
        regions.window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        regions.window.setLocationRelativeTo(null);
        regions.window.setVisible(true);
        // Closing the window disposes the owning regions object.
        regions.window.addWindowListener(new WindowCloseListener(this));

        FrameworkComponentUtilities.hideMouseInterceptor();
        // The window now holds the parameter, so the worker drops its own reference.
        parameter = null;
    }

    @Override
    protected Object doInBackground() {
        return loadParameter();
    }
}
