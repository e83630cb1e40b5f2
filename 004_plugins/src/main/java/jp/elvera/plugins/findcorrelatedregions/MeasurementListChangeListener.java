/*
 * When the measurement-list label reports a change, reads the label's current list and stores it
 * in the parameter.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.IMeasurementList;

class MeasurementListChangeListener implements PropertyChangeListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    MeasurementListChangeListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void propertyChange( PropertyChangeEvent evt ) {
        // The list is taken from the label rather than from the event, so the parameter matches
        // what the label holds.
        IMeasurementList list = panel.measurementListLabel.getMeasurementList();
        panel.parameter.setMeasurementList( list );
    }

}
