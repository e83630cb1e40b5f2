/*
 * When the dataset drop label reports a change, stores its dataset in the shared parameter and
 * then enables and clicks the associate button programmatically. The parameter is set first, so
 * the button's listeners already see the new dataset.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class DatasetChangeListener implements PropertyChangeListener
{
	final FindMiRNATargetsOverviewPanel overview;
	
	DatasetChangeListener(FindMiRNATargetsOverviewPanel overview)
	{
		this.overview = overview;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		overview.parameter.setDataset(overview.datasetDropLabel.getDataset());
		// call action performed(click)
		overview.associateButton.setEnabled(true);
		overview.associateButton.doClick();
	}
}
