/*
 * On any property change, reads the model now shown by the histogram panel, which it reaches
 * through the worker. It reapplies that model's lower and upper thresholds to the overview model
 * as filter values. The overview's buttons stay enabled only while at least one measurement
 * remains selected.
 */
package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jp.elvera.framework.model.ICorrelationHistogramModel;

class ThresholdChangeListener implements PropertyChangeListener
{
	final CorrelationCalculationWorker worker;
	
	ThresholdChangeListener(CorrelationCalculationWorker worker)
	{
		this.worker = worker;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		ICorrelationHistogramModel model =
				worker.overview.histogramPanel.getModel();
		worker.overview.model.setFilterValues(
				model.getLowerThreshold(),
				model.getUpperThreshold());
		worker.overview.setButtonsEnabled(
				worker.overview.model.getSelectionCount() > 0);
	}
}
