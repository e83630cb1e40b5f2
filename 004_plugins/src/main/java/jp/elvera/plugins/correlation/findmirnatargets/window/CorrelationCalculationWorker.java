package jp.elvera.plugins.correlation.findmirnatargets.window;

import jp.elvera.plugins.findmirnatargets.FindMiRNATargetsHistogramModel;

/**
 * Calculates correlations, shows the histogram and filters by its thresholds.
 */
@SuppressWarnings("serial")
class CorrelationCalculationWorker extends OverviewMouseWorker
{
	final FindMiRNATargetsOverviewPanel overview;
	
	public CorrelationCalculationWorker(FindMiRNATargetsOverviewPanel overview)
	{
		super(overview);
		this.overview = overview;
	}
	
	@Override
	protected void done()
	{
		// This runs inside done(), so the event thread is blocked while correlations are
		// calculated.
		overview.model.calculateCorrelations(overview.parameter);
		// update model
		FindMiRNATargetsHistogramModel model =
				new FindMiRNATargetsHistogramModel(
						overview.model.getCorrelationResultMap());
		// histogram view
		overview.histogramPanel.setModel(model);
		// apply thresholds as filter values
		overview.model.setFilterValues(
				model.getLowerThreshold(),
				model.getUpperThreshold());
		// update button
		overview.setButtonsEnabled(
				overview.model.getSelectionCount() > 0);
		// listener must be added after overview.model.setFilterValues(...)
		model.addPropertyChangeListener(new ThresholdChangeListener(this));
		super.done();
	}
}
