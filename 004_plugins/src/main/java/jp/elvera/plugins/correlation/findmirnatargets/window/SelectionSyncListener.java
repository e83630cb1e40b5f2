/*
 * Pushes the overview model's selected measurements to the parameter's shared
 * MeasurementSelectionModel. Their IDs are collected into a set, which drops duplicates, and the
 * set replaces the whole selection. With no selection model set, the IDs are collected but not
 * applied.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import jp.elvera.framework.event.MeasurementSelectionModel;
import jp.elvera.framework.model.IMeasurement;

class SelectionSyncListener implements ActionListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	SelectionSyncListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Set<String> selectedIDs = new HashSet<String>();
		for (IMeasurement m : overview.model.getSelectedMeasurements())
			selectedIDs.add(m.getID());
		MeasurementSelectionModel model =
				overview.parameter.getMeasurementSelectionModel();
		if ( model != null )
			model.replaceSelection(selectedIDs);
	}
	
}
