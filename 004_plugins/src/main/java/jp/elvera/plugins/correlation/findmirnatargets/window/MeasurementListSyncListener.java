/*
 * Copies the measurement list held by the overview's drop label into the shared parameter. This
 * happens on every property change, whichever property changed.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class MeasurementListSyncListener implements PropertyChangeListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	MeasurementListSyncListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent e)
	{
		overview.parameter.setMeasurementList(overview.measurementListDropLabel.getMeasurementList());
	}
}
