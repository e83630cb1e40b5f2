/*
 * Selects, in the currently selected series, the measurements whose correlation passed the last
 * threshold filter. It does nothing if no analysis exists or no series is selected.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.ISeries;

class SelectTiedGenesListener implements ActionListener
{
    final GenesTiedInParameter owner;

    /**
     * @param owner
     */
    SelectTiedGenesListener(final GenesTiedInParameter owner)
    {
        super();
        this.owner = owner;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Cancel operation, if no analysis has been done.
        if (owner.correlator == null) {
            return;
        }
        // Get current series.
        ISeries series = SubioPlatform.getInstance()
                                                .getSeriesManager()
                                                .getSelectedElement();
        // If no thresholds have been applied to the current correlator yet, the ID array is empty
        // and select receives no IDs.
        if (series != null) {
            // Select genes.
            series.getMeasurementSelectionModel().select(owner.correlator.getFilteredIds());
        }
    }
}
