/*
 * Re-filters the analysis whenever the histogram model reports a property change. Both thresholds
 * are read fresh from the histogram panel's model on every event, whichever property changed, and
 * are passed together to the owner.
 */
package jp.elvera.plugins.analysis;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.ICorrelationHistogramModel;

class ThresholdChangeListener implements PropertyChangeListener
{
    final GenesTiedInParameter owner;

    /**
     * @param owner
     */
    ThresholdChangeListener(final GenesTiedInParameter owner)
    {
        super();
        this.owner = owner;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Get threshold from a model.
        ICorrelationHistogramModel model = this.owner.histogramPanel.getModel();
        // Apply thresholds.
        this.owner.applyThresholds(model.getLowerThreshold(), model.getUpperThreshold());
    }
}
