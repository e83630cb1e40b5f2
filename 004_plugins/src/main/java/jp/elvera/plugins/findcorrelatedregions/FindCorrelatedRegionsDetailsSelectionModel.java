package jp.elvera.plugins.findcorrelatedregions;

import jp.elvera.framework.model.ICorrelationSelectionModel;

/**
 * Holds one pair for the correlation plot, with the measurement's scores on the horizontal axis
 * and the region entry's scores on the vertical axis.
 */
class FindCorrelatedRegionsDetailsSelectionModel implements ICorrelationSelectionModel {

	private static final String horizontalLabelFormat = "Measurement (%s)";
	private static final String verticalLabelFormat = "Region (%s)";

	/**
	 * Joins the measurement ID and the region entry's name, e.g. "A_23_P1" and "chr1:100-200" give
	 * "A_23_P1_vs_chr1:100-200".
	 */
	private static final String nameFormat = "%s_vs_%s";

	private final float[] horizontalScores;
	private final float[] verticalScores;
	private final Float correlation;
	private final MeasurementRegionEntryPair pair;

	/**
	 * The correlation is null for a pair outside the selected results; it then reads as NaN.
	 */
	FindCorrelatedRegionsDetailsSelectionModel(float[] horizontalScores, float[] verticalScores, Float correlation,
			MeasurementRegionEntryPair pair) {
		this.horizontalScores = horizontalScores;
		this.verticalScores = verticalScores;
		this.correlation = correlation;
		this.pair = pair;
	}

	@Override
	public float[] getHorizontalScores() {
		return horizontalScores;
	}

	@Override
	public float[] getVerticalScores() {
		return verticalScores;
	}

	@Override
	public float getCorrelation() {
		return correlation == null ? Float.NaN : correlation;
	}

	@Override
	public String getHorizontalLabel() {
		return String.format(horizontalLabelFormat, pair.getMeasurement().getID());
	}

	@Override
	public String getVerticalLabel() {
		return String.format(verticalLabelFormat, pair.getRegionEntry().getName());
	}

	@Override
	public String getName() {
		return String.format(nameFormat, pair.getMeasurement().getID(), pair.getRegionEntry().getName());
	}
}
