package jp.elvera.plugins.correlation.findmirnatargets.window;

import java.util.concurrent.ExecutionException;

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
	protected Void doInBackground()
	{
		// The correlations are calculated off the event thread; done() shows them.
		overview.model.calculateCorrelations(overview.parameter);
		return null;
	}
	
	@Override
	protected void done()
	{
		// The window stays open to the user during the calculation. Closing it clears the model,
		// which the calculation may then have met, so a closed window shows nothing.
		if (overview.model == null)
		{
			super.done();
			return;
		}
		try
		{
			get();
		}
		catch(InterruptedException | ExecutionException ex)
		{
			throw new RuntimeException(ex);
		}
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
