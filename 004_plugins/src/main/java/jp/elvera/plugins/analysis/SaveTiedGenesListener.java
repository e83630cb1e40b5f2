/*
 * Offers to save the measurements that passed the last threshold filter as a measurement list for
 * the series selected in the platform. It does nothing if no analysis has run or no series is
 * selected.
 */
package jp.elvera.plugins.analysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.elvera.framework.SubioPlatform;
import jp.elvera.framework.model.IMeasurementList;
import jp.elvera.framework.model.ISeries;
import jp.elvera.framework.ui.SaveMeasurementListWindow;

class SaveTiedGenesListener implements ActionListener
{
    final GenesTiedInParameter owner;

    /**
     * Ctor.
     */
    SaveTiedGenesListener(final GenesTiedInParameter owner)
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
        if (this.owner.correlator == null) {
            // The analysis is not done.
            return;
        }
        // Get series.
        ISeries series = SubioPlatform.getInstance()
                                                .getSeriesManager()
                                                .getSelectedElement();
        if (series != null) {
            // Create measurement list.
            IMeasurementList measurementList = this.owner.correlator.createMeasurementList();
            // Display save file dialog.
            SaveMeasurementListWindow window =
                new SaveMeasurementListWindow(this.owner.frame,
                                              series,
                                              measurementList);
            window.showWindow();
        }
    }
}
