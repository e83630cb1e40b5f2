/*
 * Any property change from the source this listener is registered on makes the overview panel
 * recompute its state through updateState. The event itself is not read.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class OverviewRefreshListener implements PropertyChangeListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	OverviewRefreshListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		overview.updateState();
	}
}
