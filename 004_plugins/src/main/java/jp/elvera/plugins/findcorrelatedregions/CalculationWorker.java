package jp.elvera.plugins.findcorrelatedregions;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import jp.elvera.framework.ui.FrameworkComponentUtilities;

/**
 * Recalculates the correlations and updates the histogram, blocking mouse input on the window meanwhile.
 */
class CalculationWorker extends SwingWorker<Object, Object> {

    final FindCorrelatedRegionsOverviewPanel panel;

    public CalculationWorker( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
        // Shown at construction, so input is blocked from the moment the worker is created until
        // done hides it.
        FrameworkComponentUtilities.showMouseInterceptor( panel.window );
    }

    @Override
    protected Object doInBackground() {
        // The correlations are calculated off the event thread; done() shows them.
        panel.model.calculateCorrelations( panel.parameter );
        return null;
    }

    @Override
    protected void done() {
        // The window stays open to the user during the calculation. Closing it clears the model,
        // which the calculation may then have met, so a closed window shows nothing.
        if ( panel.model == null ) {
            FrameworkComponentUtilities.hideMouseInterceptor();
            return;
        }
        try {
            get();
        } catch ( InterruptedException | ExecutionException ex ) {
            throw new RuntimeException( ex );
        }
        FindCorrelatedRegionsHistogramModel model = new FindCorrelatedRegionsHistogramModel( panel.model.getCorrelationResultMap(), panel.pluginConfig );
        panel.histogramPanel.setModel( model );
        // Seeded from the new histogram here; HistogramChangeListener keeps it in sync afterwards.
        panel.model.setThresholds( model.getLowerThreshold(), model.getUpperThreshold() );
        panel.setButtonsEnabled( model.getSelectedCount() > 0 );
        // Registered last, so the initial setup above does not trigger it.
        model.addPropertyChangeListener( new HistogramChangeListener( this, model ) );
        FrameworkComponentUtilities.hideMouseInterceptor();
    }
}
