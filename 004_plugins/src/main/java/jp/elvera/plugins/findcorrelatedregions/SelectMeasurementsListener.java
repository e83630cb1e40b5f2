/*
 * Collects the IDs of the model's selected measurements and replaces the shared measurement
 * selection with them. Nothing is replaced when the parameter has no selection model.
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.IMeasurement;

class SelectMeasurementsListener implements ActionListener {

    final FindCorrelatedRegionsOverviewPanel panel;

    SelectMeasurementsListener( FindCorrelatedRegionsOverviewPanel panel ) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed( ActionEvent e ) {
        // A set is used, so measurements sharing an ID contribute that ID only once.
        Set<String> IDs = new HashSet<String>();
        for ( Iterator<?> it = panel.model.getSelectedMeasurements().iterator(); it.hasNext(); ) {
            // The iterator is untyped, so each element is cast to IMeasurement.
            IMeasurement m = (IMeasurement) it.next();
            IDs.add( m.getID() );
        }
        MeasurementSelectionModel model = panel.parameter.getMeasurementSelectionModel();
        // Without a selection model the collected IDs are discarded.
        if ( model != null ) {
            model.replaceSelection( IDs );
        }
    }

}
