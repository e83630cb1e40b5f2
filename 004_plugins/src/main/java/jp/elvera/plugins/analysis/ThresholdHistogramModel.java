/*
 * Correlation histogram model whose thresholds start with no lower bound and an upper bound of
 * 0.9, set through the superclass setters in the constructor.
 */
package jp.elvera.plugins.analysis;

import jp.elvera.framework.ui.chart.AbstractCorrelationHistogramModel;

class ThresholdHistogramModel extends AbstractCorrelationHistogramModel
{
	final GenesTiedInParameter owner;
	
	private final Float lowerThreshold = null;
	private final Float upperThreshold = 0.9f;

	public ThresholdHistogramModel(final GenesTiedInParameter owner)
	{
		super();
		this.owner = owner;
		// Update a model.
		setLowerThreshold(this.lowerThreshold);
		setUpperThreshold(this.upperThreshold);
	}
}
