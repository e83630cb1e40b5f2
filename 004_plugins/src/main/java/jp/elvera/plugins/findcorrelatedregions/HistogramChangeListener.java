/*
 * Registered by CalculationWorker.done on each newly built histogram model. On any property change
 * it copies that model's thresholds into the panel's model and enables the panel's buttons only
 * when something is selected.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Updates the model's thresholds and the panel's buttons whenever the histogram changes.
 * 
 */
class HistogramChangeListener implements PropertyChangeListener {

    final CalculationWorker worker;
    final FindCorrelatedRegionsHistogramModel model;

    HistogramChangeListener( CalculationWorker worker, FindCorrelatedRegionsHistogramModel model ) {
        this.worker = worker;
        this.model = model;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // The panel is reached through the worker that created this listener, and the thresholds
        // come from the histogram model captured at that time.
        worker.panel.model.setThresholds( model.getLowerThreshold(), model.getUpperThreshold() );
        worker.panel.setButtonsEnabled( model.getSelectedCount() > 0 );
    }

}
